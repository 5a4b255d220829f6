package com.velvalia;

import android.content.Context;

public class P2PDev {
	public P2PDev(Context context) {
	}
}
