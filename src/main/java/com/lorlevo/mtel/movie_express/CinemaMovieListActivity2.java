package com.lorlevo.mtel.movie_express;

/**
 * The cinema's movie list as opened from the cinema list, the map, the menu and the schedules
 */
public class CinemaMovieListActivity2 extends CinemaMovieListActivity {
}
