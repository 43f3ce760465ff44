package ranges;

/**
 * The base RangesKt extends; its functions are all in RangesKt.
 */
abstract class RangesKt___RangesKt {
}
