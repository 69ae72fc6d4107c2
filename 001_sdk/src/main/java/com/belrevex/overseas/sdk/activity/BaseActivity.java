/*
 * Full-screen base activity that shows one framework fragment at a time in a container chosen by
 * the subclass. Each fragment's simple class name is both its tag and its back-stack name, so the
 * top entry's name finds the current fragment. Back navigation pops entries and finishes the
 * activity at the last one.
 */
package com.belrevex.overseas.sdk.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belrevex.overseas.sdk.fragment.BaseFragment;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

public abstract class BaseActivity extends FragmentActivity {


	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setFullScreen(this);
	}


	protected abstract int getFragmentContentId();


	public void addFragment(BaseFragment fragment) {
		addFragment(fragment, true);
	}

	public void addFragment(BaseFragment fragment, boolean isAddBackStack) {
		try {
			if (fragment != null) {
				FragmentManager manager = getFragmentManager();
				int count = manager.getBackStackEntryCount();
				String tagName = fragment.getClass().getSimpleName();
				LogUtil.print("addFragment,getBackStackEntryCount=" + count + ",tagName=" + tagName + ",addToBackStack=" + isAddBackStack);

				FragmentTransaction transaction = manager.beginTransaction();

				transaction.replace(getFragmentContentId(), fragment, tagName);
				if (isAddBackStack) {
					transaction.addToBackStack(tagName);
				}
				// Commits even after state has been saved, where a plain commit would throw.
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}


	/**
	 * 返回上一个fragment
	 */
	public void removeFragment() {
		try {
			int count = getFragmentManager().getBackStackEntryCount();
			// With one entry or none, popping would leave the container empty, so the activity
			// finishes instead.
			if (count > 1) {
				getFragmentManager().popBackStack();
			} else {
				finish();
			}
		}catch (Exception e){
			e.printStackTrace();
			finish();
		}

	}

	/**
	 * 获取当前fragment
	 */
	public Fragment getCurrentFragment() {
		// Expects at least one back-stack entry.
		String name = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();

		return getFragmentManager().findFragmentByTag(name);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//监听回退建，
		if(keyCode == KeyEvent.KEYCODE_BACK&&getFragmentManager().getBackStackEntryCount()==1){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
