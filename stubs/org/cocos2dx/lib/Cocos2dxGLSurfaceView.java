// Stand-in for the Cocos2d-x engine's GL view (Java side): nothing is rendered and there is no GL
// thread, so a queued event runs at once; SDK results are handed on to the native game.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;

import org.wc.JNILib;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	@Override
	public void queueEvent(Runnable event) {
		event.run();
	}

	// what 4 is a login result, what 5 a pay result, with the keys that sg puts in the bundle.
	public void SendMesage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 4:
			JNILib.onLogin(data.getInt("code"), data.getString("sid"), data.getString("uid"));
			break;
		case 5:
			JNILib.onPay(data.getString("orderId"), data.getString("count"), data.getInt("code"));
			break;
		default:
			break;
		}
	}
}
