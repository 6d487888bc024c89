package com.ixvotec.crashreport;

public final class R {

	public static final class string {

		/**
		 * @描述：应用名
		 */
		public static final int app_name = 0x7f06000e;
	}

}
