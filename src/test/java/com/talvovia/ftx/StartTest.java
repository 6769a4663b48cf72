package com.talvovia.ftx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvovia.ftx.base.BaseApplication;
import com.talvovia.ftx.ui.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void appAndLauncherComeUp() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
		Activity start = launch().get();
		assertTrue(start instanceof StartActivity);
		assertNotNull(start.findViewById(R.id.mainLayout));
	}
}
