// 宿主运行库的替身（stubs/）：把组件的事件交给应用为该组件登记的处理者。
package com.e4a.runtime.events;

import com.e4a.runtime.components.Component;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class EventDispatcher {
	private static final Map<Component, BiConsumer<String, Object[]>> handlers = new HashMap<>();

	public static void registerEventHandler(Component component, BiConsumer<String, Object[]> handler) {
		handlers.put(component, handler);
	}

	public static boolean dispatchEvent(Component component, String eventName, Object... args) {
		BiConsumer<String, Object[]> handler = handlers.get(component);
		if (handler == null) {
			return false;
		}
		handler.accept(eventName, args);
		return true;
	}
}
