package app.calc.keyboard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calculator keyboard's arithmetic: an expression that starts with a minus sign counts from zero.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionMathRulesTest {

    @Test
    public void anExpressionStartingWithMinusCountsFromZero() throws Exception {
        assertEquals("-2", ExpressionMath.evaluate("-5+3"));
    }
}
