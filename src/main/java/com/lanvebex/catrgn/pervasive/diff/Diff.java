package com.lanvebex.catrgn.pervasive.diff;

import com.lanvebex.catrgn.pervasive.diff.DiffResult.DiffEntry;
import com.lanvebex.catrgn.pervasive.diff.DiffResult.DiffOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pervasive implementation of the Diff functions to compare two sequences
 * of objects.
 */
public class Diff {

	/**
	 * Given two paths originating from the start and the end respectively
	 * the function finds a place where they intersect, using the middle snake
	 * approach.
	 *
	 * @return the cost, the start point and the end point of the middle snake
	 */
	static <T> int[] findMiddle(
			Sequence<T> first, Sequence<T> second, Equality<T> eq,
			int s1, int s2, int e1, int e2,
			int[] forwardPath, int[] reversePath,
			List<int[]> dstForward, List<int[]> dstReverse,
			int maximumCost) {

		// K = x - y = (2*x - (x + y))/2    and      x+y = 2(x-k) = 2k + D
		// Given K is fixed on a given diagonal and D - K = 2*y and D + K = 2*x we get the following mapping:
		// K ranges in the [-D, D] and D goes [0, M]
		// Forward Path position:  I + (K+M)
		// Reverse Path position:  I + (K-D+M)
		//
		// For the K values the following code needs to be used.
		// In order to get the optimal X we want to:
		// 1. Attempt to walk diagonally
		// 2. Attempt to add (walks on K+1)  or remove (walks on K -1)
		// Ideally we want to opt for values K+1 and K-1 that will get us to
		// ascending X.
		//
		// Since  K max == D and K min == -D we want to use these synthetic
		// values for KForward == -D and KReverse == +D as a starting
		// condition.

		final int N = e1-s1, M = e2-s2;
		// D is the largest edit cost searched; for N=3 and M=4 it is 4.
		final int D = (N + M + 1)/2,
				forwardPathPositive = D,
				revPathPositive = D,
				revPathNegative = D,
				forwardKOffset = s2 - s1;

		// Seeds the diagonal above k=0 so the first forward step at cost 0 starts from x=s1.
		forwardPath[forwardPathPositive+1] = s1;
		// Seeds the diagonal below k=0 so the first reverse step starts from x=e1.
		reversePath[revPathPositive-1] = e1;

		// An odd delta is checked for overlap on the forward pass, an even one on the reverse pass
		boolean tripped = ((N-M) % 2) != 0;

		for (int cost = 0; cost <= D; cost++) {
			// Compute and record the forward cost approximation for all possible
			// values of K within the edit distance Cost.
			for (int k = -cost; k <= cost; k+=2) {
				int kIndex = k + forwardPathPositive;
				int newX;
				// Always walk to the next spot (meaning i+1)
				if (k == -cost || (k != cost && forwardPath[kIndex-1] < forwardPath[kIndex+1]))
					// Adding a spot on matrix N. (left)
					// Initialized here in case we don't walk diagonal
					newX = forwardPath[kIndex+1];
				else
					// Delete a spot in matrix N. (right)
					// For consistency this means we'd "add" it in the underlying row.
					// Similarly to the above, the x value is what has been previously
					// computed.
					newX = forwardPath[kIndex-1]+1;
				int ox = newX;
				int newY = newX + forwardKOffset - k;
				int oy = newY;
				// Walk diagonally as long as we can
				for(; newX < e1 && newY < e2 && eq.equals(first.at(newX), second.at(newY)); newX++, newY++) {
					// empty loop as long as it is within the matrix and those equal.
				}
				// Must be stored before the overlap check, since later diagonals read the
				// neighbour values of this cost.
				forwardPath[kIndex] = newX;
				if (tripped) {
					// -K (Diag - K) (Fwd)
					//  K (K - Diag) (Rev)
					int revK = k - (N-M);
					// Only reverse diagonals already reached at the previous cost can be compared.
					if ( revK > -cost && revK < cost) {
						// If the forward and reverse paths meet up
						// at this point then we found a solution.
						if (reversePath[revK+revPathNegative] <= newX) {
							if (cost <= maximumCost) {
								dstForward.add(Arrays.copyOfRange(forwardPath, forwardPathPositive - cost, forwardPathPositive + cost + 1));
								if (reversePath[revK+revPathNegative] < ox) 
									dstReverse.clear();
							}
							// Returns the cost, then the snake start (ox, oy) and end (newX, newY)
							// in forward order.
							return new int[]{ cost+cost-1, ox, oy, newX, newY};
						}
					}
				}
			}
			for (int k = -cost; k <= cost; k+=2) {
				// r is the reverse diagonal expressed on the forward k axis, shifted by the length
				// difference N-M.
				int r = k + (N - M);
				int kIndex = k + revPathPositive;
				int krIndex = r + forwardPathPositive;

				// Walk backward (less x)
				int newX;
				if ( k == cost || 
						(k != -cost && reversePath[kIndex-1] < reversePath[kIndex+1]))
					newX = reversePath[kIndex-1];
				else
					// Delete a spot in N (down)
					newX = reversePath[kIndex+1]-1;
				int ox = newX;
				int newY = newX + forwardKOffset - r;
				int oy = newY;
				// Walk diagonally
				for(; newX > s1 && newY > s2 && eq.equals(first.at(newX-1), second.at(newY-1)); newX--, newY--) 
					;
				reversePath[kIndex] = newX;

				// f(x, y) = (x, y) exists into the forward path
				// with x value greater or equal than ours
				if (!tripped && r >= -cost && r <= cost && forwardPath[krIndex] >= newX) {
					// forward and reverse intersected
					if (cost <= maximumCost) {
						dstReverse.add(Arrays.copyOfRange(reversePath, revPathPositive - cost, revPathPositive + cost + 1));
						if (forwardPath[krIndex] <= ox) 
							dstForward.add(Arrays.copyOfRange(forwardPath, forwardPathPositive - cost, forwardPathPositive + cost + 1));
						else
							dstForward.clear();
					}
					// Reverse snakes run backwards, so the end is reported first to keep the
					// start-then-end order.
					return new int[]{2*cost,newX, newY, ox, oy};
				}
			}
			// Path snapshots are kept only within the budget; reaching it drops them so the caller
			// recurses instead.
			if (cost < maximumCost) {
				dstForward.add(Arrays.copyOfRange(forwardPath, revPathNegative - cost, revPathNegative + cost + 1));
				dstReverse.add(Arrays.copyOfRange(reversePath, revPathNegative - cost, revPathNegative + cost + 1));
			} else if (cost == maximumCost) {
				dstReverse.clear();
				dstForward.clear();
			}
		}
		// Unreachable while both ranges are non-empty, because the paths must meet by cost D.
		throw new RuntimeException("Unexpected behavior");
	}

	/**
	 * Finalize the forward flow and produces the result.
	 */
	static <T> DiffResult<T> findFowardSolution(
			Sequence<T> first, Sequence<T> second, 
			int s1, int s2, int e1, int e2,
			List<int[]> forwardPath,
			int x, int y) {
		final int K = s2 - s1;
		DiffResult<T> result = new DiffResult<T>(first, second, true, forwardPath.size());
		// Walks the snapshots backwards from the meeting point; snapshot 0 has no edit to record.
		for(int i = forwardPath.size()-1; i > 0; i--) {
			int[] path = forwardPath.get(i);
			int pp = (path.length - 1) / 2;
			int k = x - y + K, kIndex = k + pp;
			// Same choice as the forward search, so the step replayed is the one that was taken.
			boolean addition = k == -i || (k != i && path[kIndex-1] < path[kIndex+1]);
			k += addition ? 1 : -1;
			x = path[k+pp];
			y = x + K - k;
			result.report(addition ? DiffOperation.Addition : DiffOperation.Deletion, 
					x, y);
		}
		return result;
	}

	static <T> DiffResult<T> findReverseSolution(
			Sequence<T> first, Sequence<T> second, 
			int s1, int s2, int e1, int e2,
			List<int[]> reversePath, int x, int y) {
		final int K = s2 - s1;
		// KR is the diagonal of the end corner relative to the start corner, offsetting reverse
		// diagonals.
		final int KR = e1 + s2 - s1 - e2 ;
		DiffResult<T> result = new DiffResult<T>(first, second, false, reversePath.size());
		for(int i = reversePath.size()-1; i > 0; i--) {
			int[] path = reversePath.get(i);
			int pp = (path.length - 1) / 2;
			int k = x - y + K - KR, kIndex = k + pp;
			boolean addition = k == i || (k != -i && path[kIndex-1] < path[kIndex+1]);
			k += addition ? -1 : 1;
			x = path[k+pp];
			y = x + K - k - KR;
			if (addition)
				result.report(DiffOperation.Addition, x, y-1);
			else
				result.report(DiffOperation.Deletion, x-1, y);
		}

		return result;
	}

	static <T> void compare(
			final Sequence<T> first, final Sequence<T> second, Equality<T> eq,
			final DiffResult<T> result,
			final int s1, final int s2, final int e1, final int e2, 
			final int[] forwardPath, final int[] reversePath,
			final int maximumCost) {
		final int N = e1 - s1, M = e2 - s2;
		// Both ranges must be non-empty; otherwise the remainder is a single pure addition or
		// deletion.
		if (N > 0 && M > 0) {
			List<int[]> dstForward = new ArrayList<int[]>();
			List<int[]> dstReverse = new ArrayList<int[]>();
			int[] mid = findMiddle(
					first, second, eq, 
					s1, s2, e1, e2, 
					forwardPath, reversePath,
					dstForward, dstReverse,
					maximumCost);
			int cost = mid[0], midx = mid[1], midy = mid[2], midex = mid[3], midey = mid[4];

			// A cost of 0 or 1 means the ranges differ by at most one element, handled directly
			// below.
			if (cost > 1) {
				// (mid...e1]
				// (mid...e2]
				// [s1...mid]
				// [s2...mid]
				if (dstForward.isEmpty()) {
					compare(
							first, second, eq, result, 
							s1, s2, midx, midy, 
							forwardPath, reversePath, 
							maximumCost);
				} else {
					for(DiffEntry e : findFowardSolution(first, second, s1, s2, e1, e2, dstForward, midx, midy)) {
						result.report(e.operation, e.xFrom, e.yFrom, e.xTo, e.yTo);
					}
				}

				if (dstReverse.isEmpty()) {
					compare(
							first, second, eq, result, 
							midex, midey, e1, e2, 
							forwardPath, reversePath,
							maximumCost);
				} else {
					for(DiffEntry e : findReverseSolution(first, second, s1, s2, e1, e2, dstReverse, midx, midy)) {
						result.report(e.operation, e.xFrom, e.yFrom, e.xTo, e.yTo);
					}
				}
			} else if (M > N) {
				if (midy == s2)
					result.report(DiffOperation.Addition, midex, midey-1);
				else
					result.report(DiffOperation.Addition, midx, midy-1);
			} else if (M < N) {
				if (midx == s1)
					result.report(DiffOperation.Deletion, midex-1, midey);
				else
					result.report(DiffOperation.Deletion, midx-1, midy);
			}
		} else if (M > 0) {
			result.report(DiffOperation.Addition, s1, s2, s1, e2);
		} else if (N > 0) {
			result.report(DiffOperation.Deletion, s1, s2, e1, s2);
		}
	}

	/**
	 * This entry point allows the caller to be specific about the cost it wants
	 * to pay in term of working memory. The maximum cost is expressed as the number
	 * of editions that will be performed before the underlying engine aborts its search.
	 *
	 * The maximum cost can be express in terms of memory size and an automated way
	 * to compute the theoretical edit cost for large files is not going to be
	 * provided here by lack of availability of a theoretical upper bound for
	 * arbitrary sequences.
	 */
	public static <T> DiffResult<T> compare(
			final Sequence<T> first, final Sequence<T> second, Equality<T> eq,
			final int maximumCost) {
		final int NP = first.length(), MP = second.length();
		final int D = maxDistance(NP, MP);
		// Both arrays are sized for the worst-case cost of the whole input and reused by every
		// recursive call.
		int[] forward = new int[D*2 + 1], 
				reverse = new int[D*2 + 1];
		DiffResult<T> report = new DiffResult<T>(first, second, false, Math.max(NP, MP));
		compare(
				first, second, eq, 
				report, 
				0, 0, NP, MP, 
				forward, reverse,
				maximumCost);
		return report;
	}
	
	public static int maxDistance(final int np, final int mp) {
		return (np + mp + 1)/2;
	}

	/**
	 * Estimated bytes, quadratic in the second length; for 1000 and 1000 it is 8016008.
	 */
	public static long requiredMemory(long np, long mp) {
		return 8L * mp * mp + 16L * np + 8L;
	}
	
	public static long requiredMemory(int n) {
		return Diff.requiredMemory((long)n, (long)n);
	}
	
	/**
	 * Returns the square root of the spare eight-byte slots, or 0 when the l-sized arrays do not
	 * fit.
	 */
	public static int maximumContext(long physicalMemory, int l) {
		long M = physicalMemory / 8;
		if (2*l+1 > M)
			return 0;
		return (int)(Math.sqrt(M - (2*l+1)));
	}

	public static <T> DiffResult<T> diff(final Sequence<T> first, final Sequence<T> second, Equality<T> eq) {
		// A budget of 30 edits before path snapshots are abandoned in favour of recursion.
		return compare(first, second, eq, 30);
	}
}
