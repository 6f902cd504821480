// 宿主运行库的替身（stubs/）：组件的接口。
package com.e4a.runtime.components;

public interface Component {
}
