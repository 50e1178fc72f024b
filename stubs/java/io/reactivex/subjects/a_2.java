// Stand-in for an RxJava subject under R8's name.
package io.reactivex.subjects;

public final class a_2 {
}
