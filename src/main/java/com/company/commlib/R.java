package com.company.commlib;

/**
 * Resource ids of the app's layouts, menus, styles, drawables, strings and views.
 */
public final class R {

	public static final class layout {

		public static final int activity_main = 0x7f030001;
	}

	public static final class menu {

		public static final int activity_main = 0x7f0b0000;
	}

	public static final class style {

		public static final int AppTheme = 0x7f090001;
		public static final int AppBaseTheme = 0x7f090000;
	};

	public static final class drawable {

		public static final int ic_launcher = 0x7f02003e;
	}

	public static final class string {

		public static final int menu_settings = 0x7f080002;
		public static final int app_name = 0x7f080000;
		public static final int hello_world = 0x7f080001;
	}

	public static final class id {

		public static final int img = 0x7f070035;
		public static final int menu_settings = 0x7f07010e;
	}

}
