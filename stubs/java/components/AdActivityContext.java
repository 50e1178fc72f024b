// Stand-in for Firebase's component factory interface under R8's name.
package components;

public interface AdActivityContext {

    Object create(ActionBarBackClickListener container);
}
