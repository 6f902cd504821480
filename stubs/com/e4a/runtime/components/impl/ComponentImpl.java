// 宿主运行库的替身（stubs/）：组件实现的基类。
package com.e4a.runtime.components.impl;

import com.e4a.runtime.components.Component;
import com.e4a.runtime.components.ComponentContainer;

public abstract class ComponentImpl implements Component {
	protected ComponentImpl(ComponentContainer container) {
	}
}
