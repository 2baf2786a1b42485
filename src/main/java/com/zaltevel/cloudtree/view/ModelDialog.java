package com.zaltevel.cloudtree.view;

public class ModelDialog extends android.app.Dialog { public ModelDialog(android.content.Context c){super(c);} }
