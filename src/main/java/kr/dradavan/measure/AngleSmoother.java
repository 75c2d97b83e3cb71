/*
 * Smooths a stream of orientation angles with a trimmed mean over the last six readings.
 */
package kr.dradavan.measure;

class AngleSmoother
{

	final SmartMeasure measure;
	final int size;
	float[] history;
	int index;

	AngleSmoother(SmartMeasure measure)
	{
		this.measure = measure;
		this.size = 6;
		this.history = new float[this.size];
		this.index = 0;
	}

	// average of the recent values without the largest and the smallest
	final float smooth(float angle)
	{
		// history[index] holds the latest value. If it and the new angle have opposite signs with
		// a product below -1 (for example 3.1 and -3.1), the whole history is negated so the two
		// sides are not averaged together.
		if (this.history[this.index] * angle < -1.0f)
		{
			for (int i = 0; i < this.history.length; ++i)
			{
				this.history[i] *= -1.0f;
			}
		}
		this.index += 1;
		if (this.index > this.history.length - 1)
		{
			this.index = 0;
		}
		this.history[this.index] = angle;

		float max = -360.0f;
		float min = 360.0f;
		float sum = 0.0f;

		for (float value : this.history)
		{
			max = Math.max(max, value);
			min = Math.min(min, value);
			sum += value;
		}

		// One maximum and one minimum are dropped and the rest divided by four: {1,2,3,4,5,6}
		// gives 14/4 = 3.5.
		return (sum - max - min) / (this.history.length - 2);
	}
}
