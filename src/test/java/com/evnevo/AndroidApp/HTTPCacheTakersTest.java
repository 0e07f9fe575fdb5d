package com.evnevo.AndroidApp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorlevo.mtel.movie_express.AppTestSupport;
import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.RankingInfo;
import com.lorlevo.mtel.movie_express.bean.VersionBean;

import stubs.server.StubData;

/** The app's takers that keep the reply with its ETag: a second fetch, answered 304 by the server, gives the kept data */
@RunWith(RobolectricTestRunner.class)
public class HTTPCacheTakersTest {
	@Test
	public void theVersionCheckAndTheRankingGiveTheirKeptDataWhenTheServerHasNothingNew() throws Exception {
		ResourceTaker rat = ResourceTaker.getInstance(AppTestSupport.restart());
		String[] strRanking = new String[2];
		int[] intVersion = new int[2];
		for (int i = 0; i < 2; i++) {
			LatchCallBack<VersionBean> version = new LatchCallBack<VersionBean>();
			LatchCallBack<ArrayList<RankingInfo>> ranking = new LatchCallBack<ArrayList<RankingInfo>>();
			rat.getVersionCheckTaker().getData(version);
			rat.getRankingTaker().getData(ranking);
			intVersion[i] = version.await().intVersionCode;
			strRanking[i] = ranking.await().get(0).title;
			AppTestSupport.restart();
			rat = ResourceTaker.getInstance(rat.getContext());
		}
		assertEquals(StubData.num(StubData.obj("version"), "versioncode"), intVersion[1]);
		assertEquals(intVersion[0], intVersion[1]);
		assertEquals(strRanking[0], strRanking[1]);
	}
}
