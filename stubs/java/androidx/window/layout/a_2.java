// Stand-in for an R8 lambda of the window library's executor glue; runs its command.
package androidx.window.layout;

import com.google.firebase.concurrent.h_2;

public final class a_2 implements Runnable {

    private final Runnable command;

    public a_2(Runnable command, h_2.b_2 callback, int kind) {
        this.command = command;
    }

    @Override
    public void run() {
        command.run();
    }
}
