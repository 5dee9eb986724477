// Stands in for DSBridge's CompletionHandler (wendu.dsbridge): how an asynchronous JavaScript
// method of a registered object hands its result back to the page.
package wendu.dsbridge;

/**
 * Given as the second argument to a page-callable method of the form (Object, CompletionHandler).
 */
public interface CompletionHandler<T> {
    /**
     * Sends the result to the page's callback.
     */
    void complete(T retValue);
}
