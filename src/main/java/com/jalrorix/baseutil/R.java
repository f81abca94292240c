package com.jalrorix.baseutil;

public final class R {
	public static final class xml {
		private xml() {}
		public static final int file_paths = 2131951616;
	}
	public static final class string {
		private string() {}
		public static final int notification_number = 2131755215;
		public static final int number_format;

		static {
			number_format = 2131755221;
		}
	}
	public static final class id {
		private id() {}
		public static final int ntoast_layout_id;
		public static final int ntoast_layout_id2;

		static {
			ntoast_layout_id = 2131296876;
			ntoast_layout_id2 = 2131296877;
		}
	}
	public static final class drawable {
		private drawable() {}
		public static final int toast_bg;
		public static final int toast_bg2;
		public static final int toast_icon;

		static {
			toast_bg = 2131166064;
			toast_bg2 = 2131166065;
			toast_icon = 2131166066;
		}
	}
	public static final class dimen {
		private dimen() {}
		public static final int toast_size;

		static {
			toast_size = 2131099838;
		}
	}
	public static final class color {
		private color() {}
		public static final int theme_color = 2131034314;
	}
}
