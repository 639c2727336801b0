/*
 * Callback receiving a finished RaccoonResponse.
 */
package br.com.sollarix.raccoon;

public interface RaccoonTaskListener {
	void onQueryComplete(RaccoonResponse response);
}
