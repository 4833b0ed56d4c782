/*
 * Callback contract that receives a request together with its response.
 */
package app.core;

public interface Consumer2 {
    void accept(Request request, Response3 response);
}
