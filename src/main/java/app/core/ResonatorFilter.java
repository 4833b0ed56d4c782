/*
 * Configures the shared IIR filter with fixed second-order coefficients.
 */
package app.core;

public final class ResonatorFilter extends IirFilter {
	
	public ResonatorFilter() {
		initCoefficients();
	}

	/**
	 * With both orders 2, filter computes out = in - previous in + 0.929977907300027 * previous
	 * out; outputCoefficients[0] is set but never read.
	 */
	public void initCoefficients(){
		outputOrder = 2;
		//calculate ouput coefficients
		outputCoefficients = new double[outputOrder];
		
		for(int i=0;i<outputCoefficients.length;i++){
			if(i%2==0){
				outputCoefficients[i] = 1;
			}else{
				outputCoefficients[i] = -0.929977907300027;
			}
		}
		
		outputHistory = new double[outputOrder];
		
		//input coefficients
		inputOrder = 2;
		inputCoefficients  = new double[inputOrder];
		for(int i=0;i<inputCoefficients.length;i++){
			if(i%2==0){
				inputCoefficients[i] = 1;
			}else{
				inputCoefficients[i] = -1;
			}
		}
		
		inputHistory = new double[inputOrder];
	}
}
