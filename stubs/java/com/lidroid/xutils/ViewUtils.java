// Stand-in for xUtils 2 (com.lidroid.xutils): ViewUtils.inject fills the handler's @ViewInject fields
// with findViewById(id) and wires its @OnClick methods as OnClickListeners of the views with those ids.
// It walks the handler's class and its superclasses, stopping at the first android.* / java.* class.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	/** Injects an activity, looking views up in its content. */
	public static void inject(final Activity activity) {
		injectObject(activity, new Finder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	/** Injects any handler (fragment, popup, holder), looking views up under root. */
	public static void inject(Object handler, final View root) {
		injectObject(handler, new Finder() {
			@Override
			public View find(int id) {
				return root.findViewById(id);
			}
		});
	}

	private interface Finder {
		View find(int id);
	}

	private static void injectObject(Object handler, Finder finder) {
		// Topmost app class first, so a subclass's binding of the same id wins.
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			injectFields(handler, c, finder);
			injectMethods(handler, c, finder);
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("androidx.")
				|| name.startsWith("java.") || name.startsWith("javax.")
				|| name.startsWith("dalvik.");
	}

	private static void injectFields(Object handler, Class<?> c, Finder finder) {
		for (Field field : c.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = finder.find(inject.value());
			if (view == null) {
				Log.w(TAG, "no view 0x" + Integer.toHexString(inject.value()) + " for field "
						+ c.getName() + "." + field.getName());
				continue;
			}
			if (!field.getType().isInstance(view)) {
				throw new IllegalStateException("view 0x" + Integer.toHexString(inject.value())
						+ " is a " + view.getClass().getName() + ", but field " + c.getName() + "."
						+ field.getName() + " is a " + field.getType().getName());
			}
			try {
				field.setAccessible(true);
				field.set(handler, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot set " + c.getName() + "." + field.getName(), e);
			}
		}
	}

	private static void injectMethods(final Object handler, Class<?> c, Finder finder) {
		for (final Method method : c.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			final boolean passView = types.length == 1 && types[0].isAssignableFrom(View.class);
			if (types.length > 1 || (types.length == 1 && !passView)) {
				throw new IllegalStateException("@OnClick method " + c.getName() + "."
						+ method.getName() + " must take no parameter or one View");
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View view = finder.find(id);
				if (view == null) {
					Log.w(TAG, "no view 0x" + Integer.toHexString(id) + " for @OnClick method "
							+ c.getName() + "." + method.getName());
					continue;
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						invoke(handler, method, passView ? new Object[] { v } : new Object[0]);
					}
				});
			}
		}
	}

	private static void invoke(Object handler, Method method, Object[] args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot call " + method, e);
		}
	}
}
