// Stand-in for kotlinx-coroutines-android's main-dispatcher factory under R8's name.
package kotlinx.coroutines.android;

import kotlinx.coroutines.internal.l_2;

public final class a_2 implements l_2 {
}
