/*
 * Gives an ease-out-back curve: f(0)=0, f(1)=1, overshooting 1 between them.
 */
package app.scheduler;

public class Easing {

    public static double easeOutBack(double x) {
        double c1 = 1.70158;
        double c3 = c1 + 1;
        return 1 + c3 * Math.pow((x - 1),3) + c1 * Math.pow((x - 1),  2);
    }

}
