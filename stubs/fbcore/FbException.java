// Stand-in for the Facebook SDK's FacebookException, not the real library.
package fbcore;

public class FbException extends RuntimeException {
}
