// Stand-in for a Firebase component provider (R8-renamed internal).
package inject;

public interface ComponentProvider {

    Object get();
}
