/*
 * Checked exception whose message names an element id that was not found.
 */
package cx.util.iiley;

public class NotFounded extends Exception {
    public NotFounded(long elementId){
        super("There cannot found element of "+ elementId +" !");
    }
}
