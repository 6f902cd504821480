// 宿主运行库的替身（stubs/）：标注，仅作标记。
package com.e4a.runtime.annotations;

public @interface SimpleComponent {
}
