/*
 * Inflates view_file_drop_login_button into this LinearLayout from either constructor and
 * registers itself as the inner button's click listener. Each click calls
 * FileDropAuthManager.requestLogin with this view's context.
 */
package com.cydedor.filedrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cydedor.filedrop.FileDropAuthManager;

import univ.daejin.sukmin.tacademy.filedrop.R;

/**
 * 로그인 버튼 <br/>
 * Layout에 OnClickListener 설정 필요없이, 그냥 추가만 하면 됩니다. 버튼이 눌리면 {@link FileDropAuthManager}에
 * 로그인을 요청합니다.
 * 
 */
public class FileDropLoginButton extends LinearLayout implements
		View.OnClickListener {

	public static final String TAG = FileDropLoginButton.class.getSimpleName();

	private Button loginButton;

	public FileDropLoginButton(Context context) {
		super(context);
		initContent();
	}

	public FileDropLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContent();
	}

	/**
	 * Both constructors call this. The button id must be present in the inflated layout, or the
	 * setOnClickListener call fails on a null view.
	 */
	private void initContent() {
		inflate(getContext(), R.layout.view_file_drop_login_button, this);

		loginButton = (Button) findViewById(R.id.Button_view_file_drop_login_button_Login);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FileDropAuthManager.requestLogin(getContext());
	}
}
