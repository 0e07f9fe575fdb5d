package com.lorlevo.mtel.movie_express;

/**
 * A page of InviteFriendActivity: its friends are searched, selected and invited from the Activity's bar
 */
abstract public class _AbstractInviteFriendFragment extends _AbstractFragment {

	/**
	 * Shows only the friends whose name holds strText
	 */
	public abstract void filterFriends(String strText);

	/**
	 * Invites the selected friends
	 */
	public abstract void submitFriends();

	public abstract boolean isSelectedItem();
}
