// 宿主运行库的替身（stubs/）：容纳组件的窗体。
package com.e4a.runtime.components;

public interface ComponentContainer {
}
