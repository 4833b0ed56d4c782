/*
 * Runs a direct-form IIR filter one sample at a time, keeping circular input and output histories
 * indexed by a running position that subclasses size and fill with coefficients.
 */
package app.core;

public abstract class IirFilter {

	public boolean enabled=false;
	protected int position,inputOrder,outputOrder;

    protected double[] outputCoefficients = null;
	protected double[] inputCoefficients  = null;
	protected double[] inputHistory       = null;
    protected double[] outputHistory      = null;

    public final double filter(double in) {
        double out    = 0;
        int positionIn  = 0;
        int outputIndex = position+inputOrder;
        int outputPos   = position+outputOrder;

		inputHistory[position%inputOrder]=in;

        // Coefficient k multiplies the input from k samples back: with inputOrder 2 and position
        // 5, k=0 reads slot 1, just written, and k=1 reads slot 0.
        for (; positionIn < inputOrder; positionIn++) {
            out += inputHistory[(outputIndex - positionIn) % inputOrder] * inputCoefficients[positionIn];
        }
        int i = 1;
        while (i < outputOrder) {
            out -= outputHistory[(outputPos - i) % outputOrder] * outputCoefficients[i];
            i++;
        }

        outputHistory[position%outputOrder]=out;
		position++;
        return out;
    }
}
