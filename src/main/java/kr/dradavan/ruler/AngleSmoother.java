package kr.dradavan.ruler;

/**
 * Averages the last five angles after dropping the highest and lowest, so each result is the mean
 * of the middle three.
 */
class AngleSmoother
{
	final SmartRuler ruler;
	final int windowSize;
	float[] history;
	int index;

	AngleSmoother(SmartRuler r)
	{
		ruler = r;
		windowSize = 5;
		history = new float[windowSize];
		index = 0;
	}

	final float smooth(float raw)
	{
		//adjust history for angles crossing pole of 180/-180
		if (history[index] * raw < -1)
		{
			for (int i = 0; i < history.length; i++)
			{
				history[i] *= -1;
			}
		}

		// advance history position
		index++;
		if (index > (history.length - 1))
			index = 0;

		//add new angle at the front
		history[index] = raw;

		/* compute average of history w/o the two outliers, i.e. min and max */
		float maxValue = -360;
		float minValue = 360;
		float sum = 0;
		for (float angle : history)
		{
			maxValue = Math.max(maxValue, angle);
			minValue = Math.min(minValue, angle);
			sum += angle;
		}
		// Before five readings arrive, the initial zeros in history take part in the average.
		return (sum - maxValue - minValue) / (history.length - 2);
	}
}
