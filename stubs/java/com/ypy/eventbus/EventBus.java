// Stand-in for com.ypy.eventbus (a repackaged greenrobot EventBus 2): this subclass of
// de.greenrobot.event.EventBus 2.4.0 only gives getDefault() one shared instance of itself, so
// register/unregister/post (subscriber methods named onEvent...) are the library's own.
package com.ypy.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

	private static volatile EventBus defaultInstance;

	public EventBus() {
		super();
	}

	public static EventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventBus();
				}
			}
		}
		return defaultInstance;
	}
}
