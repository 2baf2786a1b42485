/*
 * Ensures the device contacts hold an entry for the number CST.VERIFYCODE. It looks the number up
 * first and returns if any contact already matches. Otherwise it creates an empty raw contact and
 * attaches a name row and a work-phone row to it. Contacts permissions are required, and provider
 * errors propagate through the throws clause.
 */
package com.zaltevel.cloudtree.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zaltevel.cloudtree.untils.cst.CST;

/**
 * 把发送验证码短信的号码加入通讯录(已存在则不加)。
 */
public class AddPhoneNumber {

	public static void testAddContact(Context context) throws Exception {
		// PhoneLookup matches by phone number, so the number is URI-encoded and appended as the
		// filter path segment.
		Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(CST.VERIFYCODE));
		Cursor cursor = context.getContentResolver().query(lookup, null, null, null, null);
		// When the query returns no cursor, the lookup counts as a miss and the contact is added.
		if (cursor != null) {
			boolean exists = cursor.getCount() > 0;
			cursor.close();
			if (exists) {
				return;
			}
		}
		// A raw contact is inserted with no values only to obtain its id; the two Data rows below
		// link to it through RAW_CONTACT_ID.
		ContentValues values = new ContentValues();
		Uri rawUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
		long rawId = ContentUris.parseId(rawUri);

		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "云树验证码");
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, CST.VERIFYCODE);
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}
}
