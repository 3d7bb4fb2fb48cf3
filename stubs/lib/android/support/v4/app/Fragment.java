// Stand-in for the support library's Fragment (com.android.support, not on the class path): the
// facebook-share 5.x ShareDialog names it in one constructor overload, and javac needs the type to
// choose the Activity overload. Nothing here makes or uses one.
package android.support.v4.app;

public class Fragment {
}
