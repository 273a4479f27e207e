package h.r;

/**
 * Stand-in for RxJava 1's one-argument action, under the name its caller uses.
 */
public interface b_2<T> {
    void b(T value);
}
