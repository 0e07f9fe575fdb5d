package com.lorlevo.mtel.movie_express;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome page 3: the ME points and what they redeem
 */
public class WelcomePointFragment extends _AbstractFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_welcomepoint, container, false);
	}
}
