/*
 * Callback contract: compute an output from an input, then receive either the successful output or
 * the failure.
 */
package com.lorlevo.mtel.movie_express.util.AsyncTaskTaker;

public interface _InterfaceAsynTaskTaker<I, O> {
	O getOutput(I input);

	void onFail(Exception e);

	void onSuccess(O output);
}
