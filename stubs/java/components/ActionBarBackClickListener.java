// Stand-in for a Firebase component container under R8's name (what a registrar receives).
package components;

public interface ActionBarBackClickListener {
}
