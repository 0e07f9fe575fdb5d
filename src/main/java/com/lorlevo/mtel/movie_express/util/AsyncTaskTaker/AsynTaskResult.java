/*
 * Holds the outcome of a background computation as either a result of type T or an Exception. Each
 * field starts null and is filled only by the matching constructor or setter.
 */
package com.lorlevo.mtel.movie_express.util.AsyncTaskTaker;

public class AsynTaskResult<T> {
    private T result;
    private Exception error;

    public AsynTaskResult() {
    }

    public void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return this.result;
    }

    public Exception getError(){
        return this.error;
    }

    public AsynTaskResult(T result) {
        this.result = result;
    }

    public AsynTaskResult(Exception error) {
        this.error = error;
    }

    public void setError(Exception error) {
        this.error = error;
    }
}
