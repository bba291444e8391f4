/*
 * Stand-in for the expression language's compiled expression: not this project's code. Holds an
 * expression compiled by Evaluator and evaluates it on a context.
 */
package beldetia.jep;

import java.util.function.ToDoubleFunction;

public class ChemJEP<C> {

    private final ToDoubleFunction<C> expression;

    ChemJEP(ToDoubleFunction<C> expression) {
        this.expression = expression;
    }

    /**
     * Evaluates the expression on the context. Comparisons and logical operators give 1 (true)
     * or 0 (false).
     *
     * @param context the context the expression was compiled for
     * @return the value of the expression
     */
    public double evaluate(C context) {
        return expression.applyAsDouble(context);
    }
}
