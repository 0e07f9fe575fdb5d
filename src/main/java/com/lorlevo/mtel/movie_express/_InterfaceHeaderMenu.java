/*
 * Constants and callbacks for a header menu with movie, cinema and comment buttons: each button's
 * drawable, a tag id from 1 to 3, and a method to highlight it.
 */
package com.lorlevo.mtel.movie_express;

public interface _InterfaceHeaderMenu {
	public static final int	RES_MOVIE	= R.drawable.btn_general_film;
	public static final int	RES_CINEMA	= R.drawable.btn_general_cinema;
	public static final int	RES_COMMENT	= R.drawable.btn_general_comment;
	public static final int	TAG_MOVIE	= 1;
	public static final int	TAG_CINEMA	= 2;
	public static final int	TAG_COMMENT	= 3;

	public abstract void highlightHeaderMovie();

	public abstract void highlightHeaderComment();

	public abstract void highlightHeaderCinema();
}
