/*
 * A generic holder for one message and a typed list, sent as a single JSON object.
 */
package br.com.sollarix.raccoon;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a POST: {"message": "...", "data": [ ... ]}, serialized by JSONUtil.
 */
public class RaccoonRequest<T> {

    private String message;
    /**
     * Starts empty, so getData().add works without calling setData.
     */
    private List<T> data = new ArrayList<>();

    public void setMessage(String message) {
        this.message = message;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
