package app.core;

/**
 * Averages the last three inputs with weight 1/3 each. The output coefficients add no feedback.
 */
public final class MovingAverageFilter extends IirFilter {

	private int order=3;//change this value to read more or less previous data


	public MovingAverageFilter() {
		initCoefficients();


	}

	public void initCoefficients(){
		outputOrder = 2;
		//calculate ouput coefficients
		outputCoefficients = new double[outputOrder];
		outputCoefficients[0]=1;
		outputCoefficients[1]=0;

		//input coefficients
		inputOrder=order;

		// This is computed as a float, so each weight is only about 0.333333 and not an exact
		// double third.
		float val = 1.0F/order;
		inputCoefficients  = new double[inputOrder];
		for(int i=0;i<inputCoefficients.length;i++){
			inputCoefficients[i] = val;

		}

		inputHistory = new double[inputOrder];
		outputHistory = new double[outputOrder];
	}
}
