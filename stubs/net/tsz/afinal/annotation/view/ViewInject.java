// Stand-in for afinal's net.tsz.afinal.annotation.view.ViewInject (afinal is not served by the registry):
// FinalActivity sets the field to the view with this id after setContentView.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	public int id();
}
