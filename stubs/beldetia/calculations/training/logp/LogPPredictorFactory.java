/*
 * Stand-in for the toolkit's logP predictor factory: not this project's code. Creates the
 * CDK-backed LogPPredictor stand-in.
 */
package beldetia.calculations.training.logp;

public final class LogPPredictorFactory {

    private LogPPredictorFactory() {
    }

    /**
     * @param type the prediction method; {@link LogPPredictor.MethodType#TRUE} is the only one,
     *        so every predictor is the same
     * @return a new predictor
     */
    public static LogPPredictor createLogPPredictor(LogPPredictor.MethodType type) {
        return new LogPPredictor();
    }
}
