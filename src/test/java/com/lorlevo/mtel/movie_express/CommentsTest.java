package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evnevo.AndroidApp.LatchCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.lorlevo.mtel.movie_express.bean.CommentByUserIdList;
import com.lorlevo.mtel.movie_express.bean.CommentInfo2;
import com.lorlevo.mtel.movie_express.bean.CommentList;
import com.lorlevo.mtel.movie_express.bean.comment.HLCommentListResp;
import com.lorlevo.mtel.movie_express.bean.comment.MovieIdListResp;
import com.lorlevo.mtel.movie_express.taker.CommentsTaker;

/** Comments through the app's takers and passport plug-in against the stub's comment API */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	private ResourceTaker rat;

	@Before
	public void setUp() throws Exception {
		rat = ResourceTaker.getInstance(AppTestSupport.restart());
	}

	@Test
	public void aMoviesCommentsComeNewestFirstAndTheNextPageGoesOnFromTheLastOne() throws Exception {
		CommentsTaker taker = rat.getCommentsTaker("M1");
		LatchCallBack<CommentList> first = new LatchCallBack<CommentList>(), next = new LatchCallBack<CommentList>();
		taker.getData(0, first);
		CommentList page = first.await();
		assertEquals(Arrays.asList("12", "11", "10", "9", "8", "7", "6", "5", "4", "3"), ids(page));
		assertEquals("2014-06-03 20:12:00", page.strLastItemDate);
		assertEquals("Harbour Lights", page.get(0).moviename);
		assertEquals("Wong Siu Ming", page.get(0).nickname);

		taker.getData(1, next);
		assertEquals(Arrays.asList("2", "1"), ids(next.await()));
	}

	@Test
	public void soundBitesAreReadForTheMoviesThatHaveThem() throws Exception {
		LatchCallBack<MovieIdListResp> movies = new LatchCallBack<MovieIdListResp>();
		rat.getHLCommentMovieListTaker().getData(movies);
		String strMovieId = movies.await().movieIds.get(0);
		LatchCallBack<HLCommentListResp> bites = new LatchCallBack<HLCommentListResp>();
		rat.getHLCommentListTaker().getData(strMovieId, bites);
		HLCommentListResp resp = bites.await();
		assertEquals("OK", resp.returnStatus);
		assertEquals(strMovieId, resp.commentList.get(0).getMovieId());
	}

	@Test
	public void aPostedCommentLeadsItsAuthorsNextList() throws Exception {
		AppTestSupport.signIn(rat, "100001");
		LatchCallBack<MyInfoBean> profile = new LatchCallBack<MyInfoBean>();
		rat.getPassport().getMyProfile(profile);
		LatchCallBack<String> posted = new LatchCallBack<String>();
		rat.getPassport().submitComment("M4", profile.await(), "Again", "Saw it a second time, still good.", 4, 1, posted);
		assertEquals("Thank you for your comment", posted.await());

		LatchCallBack<CommentByUserIdList> mine = new LatchCallBack<CommentByUserIdList>();
		rat.getCommentsByMEUserIdTaker("U1").getData(0, mine);
		CommentByUserIdList list = mine.await();
		assertEquals(Arrays.asList("M4", "Chan Tai Man", "Saw it a second time, still good.", "4"),
				Arrays.asList(list.get(0).movieid, list.get(0).nickname, list.get(0).content, list.get(0).rate));
	}

	private static List<String> ids(CommentList page) {
		List<String> lst = new ArrayList<String>();
		for (CommentInfo2 comment : page) lst.add(comment.id);
		return lst;
	}
}
