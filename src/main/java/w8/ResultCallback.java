/*
 * Generic over the type of the success value; a failure carries only an int status, with no
 * exception.
 */
package w8;

/**
 * Result of a call to the share-code service: onSuccess with the value, or onError with the HTTP
 * status (404 for an unknown code, 0 when the service could not be reached or answered nonsense).
 */
public interface ResultCallback<T>
{
    void onSuccess(T result);

    void onError(int status);
}
