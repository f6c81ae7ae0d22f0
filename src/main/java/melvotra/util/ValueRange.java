package melvotra.util;

import java.util.function.Predicate;

import melvotra.Intl;

/**
 * An interface for representing the range of valid values with a minimum and maximum value.  Provides methods for inspecting and testing values.
 *
 * @param <T> the value type used for this range
 */
public interface ValueRange<T> extends Predicate<T>
	{
	/**
	 * Returns one shared instance for every T through an unchecked cast.
	 */
	public static <T> ValueRange<T> unbounded()
		{
		return UnboundedValueRange.instance();
		} /** unbounded **/

	public T getMinValue();
	public void setMinValue (T min);

	public T getMaxValue();
	public void setMaxValue (T max);

	/**
	 * @return {@code true} if this range has a minimum bound
	 */
	public boolean checksMin();

	/**
	 * @return {@code true} if this range has a maximum bound
	 */
	public boolean checksMax();

	/**
	 * @return {@code true} if this range has either a minimum or maximum bound
	 */
	public default boolean isBounded()
		{
		return (checksMin() || checksMax());
		} /** isBounded **/

	/**
	 * @return {@code true} if the minimum value is not excluded from the range (has inclusive lower bound)
	 */
	public boolean isMinInclusive();

	/**
	 * @return {@code true} if the maximum value is not excluded from the range (has inclusive upper bound)
	 */
	public boolean isMaxInclusive();

	/**
	 * @return {@code true} if the given value is within the range specified by this ranged-value, or {@code false} otherwise
	 */
	public boolean checkValue (T value);

	/**
	 * @return the given value if in the range specified by this ranged-value, or the range maximum or minimum (depending upon exceeded bound), otherwise
	 */
	public T clampValue (T value);

	/**
	 * @return a textual representation of this ranged-value
	 */
	public String describeRange();

	/**
	 * @return a textual representation of this ranged-value
	 * @see #describeRange
	 */
	@Override
	public String toString();

	public static class UnboundedValueRange<T> implements ValueRange<T>
		{
		/**
		 * One raw instance serves every T because no method reads or keeps a value.
		 */
		public static final UnboundedValueRange INSTANCE = new UnboundedValueRange();

		@SuppressWarnings("unchecked")
		public static <T> UnboundedValueRange<T> instance()
			{
			return INSTANCE;
			} /** instance **/

		private UnboundedValueRange()
			{
			// singleton
			} /** UnboundedValueRange ctor **/

		/**
		 * Accepts every value, including null.
		 */
		@Override
		public boolean test (T value)
			{
			return true;
			} /** test **/

		@Override
		public boolean checkValue (T value)
			{
			return true;
			} /** checkValue **/

		@Override
		public T clampValue (T value)
			{
			return value;
			} /** clampValue **/

		/**
		 * There is no bound to return, so callers must check checksMin first.
		 */
		@Override
		public T getMinValue()
			{
			throw new UnsupportedOperationException();
			} /** getMinValue **/

		/**
		 * Ignored, so the range stays unbounded.
		 */
		@Override
		public void setMinValue (T min)
			{
			// ignore
			} /** setMinValue **/

		@Override
		public T getMaxValue()
			{
			// Throws for the same reason as getMinValue; check checksMax first.
			throw new UnsupportedOperationException();
			} /** getMaxValue **/

		@Override
		public void setMaxValue (T max)
			{
			// ignore
			} /** setMaxValue **/

		@Override
		public boolean checksMin()
			{
			return false;
			} /** checksMin **/

		@Override
		public boolean checksMax()
			{
			return false;
			} /** checksMax **/

		/**
		 * Same result as the default method, which would also be false.
		 */
		@Override
		public boolean isBounded()
			{
			return false;
			} /** isBounded **/

		/**
		 * False because there is no bound at all, not because a bound is excluded.
		 */
		@Override
		public boolean isMinInclusive()
			{
			return false;
			} /** isMinInclusive **/

		@Override
		public boolean isMaxInclusive()
			{
			return false;
			} /** isMaxInclusive **/

		@Override
		public String describeRange()
			{
			return Intl.intl ("Any value is allowed.");
			} /** describeRange **/

		} /** UnboundedValueRange **/

	} /** ValueRange **/
