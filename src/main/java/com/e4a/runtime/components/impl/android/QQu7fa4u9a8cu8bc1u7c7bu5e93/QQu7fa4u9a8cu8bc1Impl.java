/*
 * Connects the runtime component to QQGroup. The constructor builds one QQGroup on the main
 * activity's context and maps its two callbacks onto the 验证结果 and 取消验证 events, while 开始验证 forwards
 * the group number to validation.
 */
package com.e4a.runtime.components.impl.android.QQu7fa4u9a8cu8bc1u7c7bu5e93;

import com.e4a.runtime.android.mainActivity;
import com.e4a.runtime.components.ComponentContainer;
import com.e4a.runtime.components.impl.ComponentImpl;
import com.e4a.runtime.events.EventDispatcher;

public class QQu7fa4u9a8cu8bc1Impl extends ComponentImpl implements QQu7fa4u9a8cu8bc1{

    public QQu7fa4u9a8cu8bc1Impl(ComponentContainer container) {
		super(container);
		qqgroup = new QQGroup(mainActivity.getContext());
		qqgroup.setLoginCallBack(new QQGroup.LoginCallBack() {

			@Override
			public void validationed(int state) {
				验证结果(state);
			}
			
			@Override
			public void cancel() {
				取消验证();
			}
		});
	}

//##########################################函数实现区开始
	@Override
	public void 开始验证(int GroupID){
		qqgroup.validation(GroupID);
	}
//##########################################函数实现区结束

//##########################################事件触发声明区开始
	@Override
	public void 验证结果( int GroupID){
		// The value dispatched is whatever validationed received: 0 or a parsed path segment, not
		// necessarily the number given to 开始验证.
		EventDispatcher.dispatchEvent(this, "验证结果",GroupID);
	}
	@Override
	public void 取消验证( ){
		EventDispatcher.dispatchEvent(this, "取消验证");
	}
//##########################################事件触发声明区结束

//##########################################自定义代码区开始
    private QQGroup qqgroup;
//##########################################自定义代码区结束

}
