/*
 * Declares the component's script surface: 开始验证 takes a group number to start verification, and
 * the implementation raises 验证结果 with a number on success or 取消验证 when the user cancels.
 */
package com.e4a.runtime.components.impl.android.QQu7fa4u9a8cu8bc1u7c7bu5e93;

import com.e4a.runtime.annotations.SimpleComponent;
import com.e4a.runtime.annotations.SimpleEvent;
import com.e4a.runtime.annotations.SimpleFunction;
import com.e4a.runtime.annotations.SimpleObject;
import com.e4a.runtime.components.Component;

@SimpleComponent
@SimpleObject
public interface QQu7fa4u9a8cu8bc1 extends Component{

//##########################################事件定义区开始
	/**
	 * @param GroupID qq群号码
	 */
	@SimpleFunction
	public void 开始验证(int GroupID);
	/**
	 * 验证成功触发
	 */
	@SimpleEvent
	public void 验证结果( int GroupID);
	/**
	 * 取消验证时触发
	 */
	@SimpleEvent
	public void 取消验证( );
//##########################################事件定义区结束

}
