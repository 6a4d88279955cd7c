/*
 * Holds two kinds of public static constants: int values that act as positions, and int arrays
 * that a static initializer fills once when the class is initialized. The class has no methods,
 * and no state other than these fields. Nothing in the code ties a given index constant to a given
 * array, so each use site has to pair them correctly. The int constants are copied into calling
 * code at compile time. The arrays are read through their fields at run time, so editing either
 * kind has different effects.
 */
package app.resources;

// Attribute id arrays and the indices into them.
public final class ResourceIds {

	/**
	 * Every int constant here is a compile-time constant, so the compiler copies its value into
	 * each class that reads it. A changed value reaches such a class only when that class is
	 * recompiled. Reading one of these never triggers the static initializer below. The same
	 * property lets them serve as switch case labels.
	 */
	public static final int A0 = 13;
	public static final int A1 = 10;
	/**
	 * Values repeat across names: A2, A4, C3, D4 and many others all equal 0. A number alone
	 * therefore says nothing about which array it belongs with; only the array it is used against
	 * gives it meaning.
	 */
	public static final int A2 = 0;
	public static final int A3 = 8;
	public static final int A4 = 0;
	/**
	 * An index is valid only if it is below the length of the array it is used on. For example, 18
	 * is within a, which has 29 entries and indices 0 to 28. Used on e, which has 6 entries, 18
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final int A5 = 18;
	/**
	 * 28 is exactly the last index of the 29-entry array a; any array with fewer than 29 entries
	 * rejects it.
	 */
	public static final int A6 = 28;
	public static final int B0 = 14;
	public static final int B1 = 11;
	public static final int B2 = 1;
	public static final int B5 = 19;
	public static final int B6 = 29;
	public static final int C0 = 15;
	public static final int C1 = 12;
	public static final int C2 = 2;
	public static final int C3 = 0;
	public static final int C5 = 20;
	public static final int C6 = 30;
	/**
	 * The single-letter constants form two ascending series: D through J hold 0 to 6, and M
	 * through X hold 0 to 11. The same small numbers therefore appear under two sets of names.
	 */
	public static final int D = 0;
	public static final int D0 = 16;
	public static final int D1 = 13;
	public static final int D3 = 1;
	public static final int D4 = 0;
	public static final int D5 = 21;
	public static final int D6 = 31;
	public static final int E = 1;
	public static final int E0 = 17;
	public static final int E1 = 14;
	public static final int E3 = 2;
	public static final int E4 = 1;
	public static final int E5 = 22;
	public static final int E6 = 32;
	public static final int F = 2;
	public static final int F0 = 18;
	public static final int F1 = 15;
	public static final int F3 = 3;
	public static final int F4 = 2;
	public static final int F5 = 23;
	public static final int F6 = 33;
	public static final int G = 3;
	public static final int G0 = 19;
	public static final int G1 = 16;
	public static final int G3 = 4;
	public static final int G4 = 3;
	public static final int G5 = 24;
	public static final int G6 = 34;
	public static final int H = 4;
	public static final int H0 = 20;
	public static final int H3 = 5;
	public static final int H4 = 4;
	public static final int H6 = 35;
	public static final int I = 5;
	public static final int I0 = 21;
	/**
	 * Here the series with suffix 1 restarts at 0, after A1 to G1 held 10 to 16. The suffix does
	 * not fix the range of values.
	 */
	public static final int I1 = 0;
	public static final int I3 = 6;
	public static final int I4 = 5;
	public static final int I5 = 0;
	public static final int I6 = 36;
	public static final int J = 6;
	public static final int J0 = 22;
	public static final int J1 = 1;
	public static final int J3 = 7;
	public static final int J4 = 6;
	public static final int J5 = 1;
	public static final int J6 = 37;
	public static final int K0 = 23;
	public static final int K3 = 8;
	public static final int K4 = 7;
	public static final int K5 = 2;
	public static final int K6 = 38;
	public static final int L0 = 24;
	public static final int L3 = 9;
	public static final int L4 = 8;
	public static final int L5 = 3;
	public static final int L6 = 39;
	public static final int M = 0;
	public static final int M0 = 25;
	public static final int M4 = 9;
	public static final int M5 = 4;
	public static final int M6 = 40;
	public static final int N = 1;
	public static final int N0 = 26;
	public static final int N5 = 5;
	public static final int N6 = 41;
	public static final int O = 2;
	public static final int O0 = 27;
	public static final int O3 = 0;
	public static final int O5 = 6;
	public static final int O6 = 42;
	public static final int P = 3;
	public static final int P0 = 28;
	public static final int P3 = 1;
	public static final int P5 = 7;
	public static final int P6 = 43;
	public static final int Q = 4;
	public static final int Q0 = 29;
	public static final int Q5 = 8;
	public static final int Q6 = 44;
	public static final int R = 5;
	public static final int R0 = 30;
	public static final int R3 = 0;
	public static final int R4 = 0;
	public static final int R5 = 9;
	public static final int R6 = 45;
	public static final int S = 6;
	public static final int S0 = 31;
	public static final int S3 = 1;
	public static final int S4 = 1;
	public static final int S5 = 10;
	public static final int S6 = 46;
	public static final int T = 7;
	public static final int T0 = 32;
	public static final int T2 = 0;
	public static final int T4 = 2;
	public static final int T5 = 12;
	public static final int T6 = 47;
	public static final int U = 8;
	public static final int U0 = 33;
	public static final int U3 = 0;
	public static final int U4 = 3;
	public static final int U5 = 14;
	public static final int U6 = 48;
	public static final int V = 9;
	public static final int V0 = 34;
	public static final int V1 = 1;
	public static final int V2 = 0;
	public static final int V3 = 1;
	public static final int V4 = 4;
	public static final int V6 = 49;
	public static final int W = 10;
	public static final int W0 = 35;
	public static final int W1 = 2;
	public static final int W2 = 1;
	public static final int W4 = 5;
	public static final int W5 = 0;
	public static final int W6 = 50;
	public static final int X = 11;
	public static final int X0 = 36;
	public static final int X1 = 3;
	public static final int X2 = 2;
	public static final int X3 = 0;
	public static final int X4 = 6;
	public static final int X6 = 51;
	public static final int Y0 = 37;
	public static final int Y1 = 4;
	public static final int Y2 = 3;
	public static final int Y3 = 1;
	public static final int Y4 = 7;
	public static final int Y5 = 0;
	/**
	 * An array used with Y6 needs at least 55 entries, and one used with Z6 needs 56. X5, with 62
	 * entries, and B, with 127, are long enough. n0, with 42, would throw.
	 */
	public static final int Y6 = 54;
	public static final int Z = 0;
	public static final int Z0 = 39;
	public static final int Z2 = 4;
	public static final int Z5 = 1;
	public static final int Z6 = 55;
	public static final int a0 = 1;
	public static final int a1 = 40;
	public static final int a2 = 0;
	public static final int a3 = 5;
	public static final int a4 = 0;
	public static final int a6 = 2;
	public static final int a7 = 56;
	public static final int b0 = 2;
	public static final int b1 = 41;
	public static final int b2 = 1;
	public static final int b3 = 6;
	public static final int b4 = 1;
	public static final int b6 = 3;
	public static final int b7 = 57;
	public static final int c0 = 3;
	public static final int c3 = 7;
	public static final int c4 = 2;
	public static final int c6 = 4;
	public static final int c7 = 58;
	public static final int d0 = 4;
	public static final int d1 = 0;
	public static final int d2 = 0;
	public static final int d3 = 8;
	public static final int d6 = 5;
	public static final int d7 = 59;
	public static final int e0 = 5;
	public static final int e1 = 1;
	public static final int e2 = 1;
	public static final int e3 = 9;
	public static final int e6 = 6;
	public static final int e7 = 60;
	public static final int f0 = 6;
	public static final int f1 = 2;
	public static final int f2 = 2;
	public static final int f3 = 10;
	public static final int f6 = 7;
	/**
	 * 61 is the highest value among these int constants. It is the last valid index of X5, which
	 * holds 62 values.
	 */
	public static final int f7 = 61;
	public static final int g0 = 7;
	public static final int g1 = 3;
	public static final int g2 = 3;
	public static final int g3 = 11;
	public static final int g6 = 8;
	public static final int h0 = 8;
	public static final int h1 = 4;
	public static final int h2 = 4;
	public static final int h3 = 12;
	public static final int h6 = 9;
	public static final int h7 = 0;
	public static final int i0 = 9;
	public static final int i1 = 5;
	public static final int i2 = 5;
	public static final int i3 = 13;
	public static final int i5 = 0;
	public static final int i6 = 10;
	public static final int i7 = 1;
	public static final int j0 = 10;
	public static final int j1 = 6;
	public static final int j2 = 6;
	public static final int j3 = 14;
	public static final int j5 = 1;
	public static final int j6 = 11;
	public static final int j7 = 2;
	public static final int k0 = 11;
	public static final int k2 = 7;
	public static final int k3 = 15;
	public static final int k5 = 2;
	public static final int k6 = 12;
	/**
	 * l through s form another 0-to-7 series, and v and w start again at 0 and 1 further down.
	 */
	public static final int l = 0;
	public static final int l1 = 0;
	public static final int l2 = 28;
	public static final int l3 = 16;
	public static final int l5 = 3;
	public static final int l6 = 13;
	public static final int m = 1;
	public static final int m2 = 29;
	public static final int m3 = 19;
	public static final int m5 = 4;
	public static final int m6 = 14;
	public static final int n = 2;
	public static final int n1 = 0;
	public static final int n2 = 30;
	public static final int n3 = 20;
	public static final int n5 = 5;
	public static final int n6 = 15;
	public static final int o = 3;
	public static final int o0 = 0;
	public static final int o1 = 1;
	public static final int o2 = 31;
	public static final int o5 = 6;
	public static final int o6 = 16;
	public static final int p = 4;
	public static final int p0 = 1;
	public static final int p2 = 32;
	public static final int p3 = 0;
	public static final int p5 = 7;
	public static final int p6 = 17;
	public static final int q = 5;
	public static final int q0 = 3;
	public static final int q1 = 0;
	public static final int q2 = 35;
	public static final int q3 = 1;
	public static final int q5 = 8;
	public static final int q6 = 18;
	public static final int r = 6;
	public static final int r0 = 4;
	public static final int r1 = 1;
	public static final int r2 = 36;
	public static final int r3 = 2;
	public static final int r5 = 9;
	public static final int r6 = 19;
	public static final int s = 7;
	public static final int s0 = 5;
	public static final int s1 = 2;
	public static final int s5 = 10;
	public static final int s6 = 20;
	public static final int t0 = 6;
	public static final int t1 = 3;
	public static final int t2 = 0;
	public static final int t3 = 1;
	public static final int t5 = 11;
	public static final int t6 = 21;
	public static final int u0 = 7;
	public static final int u1 = 4;
	public static final int u3 = 2;
	public static final int u4 = 0;
	public static final int u5 = 12;
	public static final int u6 = 22;
	public static final int v = 0;
	public static final int v0 = 8;
	public static final int v1 = 5;
	public static final int v2 = 0;
	public static final int v3 = 3;
	public static final int v5 = 13;
	public static final int v6 = 23;
	public static final int w = 1;
	public static final int w0 = 9;
	public static final int w1 = 6;
	public static final int w2 = 1;
	public static final int w3 = 4;
	public static final int w5 = 14;
	public static final int w6 = 24;
	public static final int x0 = 10;
	public static final int x1 = 7;
	public static final int x3 = 5;
	public static final int x5 = 15;
	public static final int x6 = 25;
	public static final int y0 = 11;
	public static final int y1 = 8;
	public static final int y3 = 6;
	public static final int y5 = 16;
	public static final int y6 = 26;
	public static final int z0 = 12;
	public static final int z1 = 9;
	public static final int z3 = 7;
	public static final int z5 = 17;
	public static final int z6 = 27;

	/**
	 * These array fields are not compile-time constants; each is read at run time, and the first
	 * read initializes the class. final fixes only the reference, so each field is assigned
	 * exactly once below and never reassigned. The elements stay writable, however, and all
	 * readers share the one instance, so a write to an element is seen by every user.
	 */
	public static final int[] a;
	public static final int[] b;
	public static final int[] c;
	public static final int[] d;
	public static final int[] e;
	public static final int[] f;
	public static final int[] g;
	public static final int[] h;
	public static final int[] i;
	public static final int[] j;
	public static final int[] k;
	public static final int[] t;
	public static final int[] u;
	public static final int[] x;
	public static final int[] y;
	public static final int[] z;
	public static final int[] A;
	public static final int[] B;
	public static final int[] C;
	public static final int[] K;
	public static final int[] L;
	public static final int[] Y;
	public static final int[] l0;
	public static final int[] m0;
	public static final int[] n0;
	public static final int[] c1;
	public static final int[] k1;
	public static final int[] m1;
	public static final int[] p1;
	public static final int[] H1;
	public static final int[] K1;
	public static final int[] L1;
	public static final int[] M1;
	public static final int[] N1;
	public static final int[] O1;
	public static final int[] P1;
	public static final int[] Q1;
	public static final int[] R1;
	public static final int[] S1;
	public static final int[] T1;
	public static final int[] U1;
	public static final int[] Z1;
	public static final int[] c2;
	public static final int[] s2;
	public static final int[] u2;
	public static final int[] x2;
	public static final int[] y2;
	public static final int[] z2;
	public static final int[] D2;
	public static final int[] E2;
	public static final int[] F2;
	public static final int[] G2;
	public static final int[] H2;
	public static final int[] I2;
	public static final int[] J2;
	public static final int[] K2;
	public static final int[] L2;
	public static final int[] M2;
	public static final int[] N2;
	public static final int[] O2;
	public static final int[] P2;
	public static final int[] Q2;
	public static final int[] R2;
	public static final int[] S2;
	public static final int[] U2;
	public static final int[] o3;
	public static final int[] s3;
	public static final int[] B3;
	public static final int[] M3;
	public static final int[] N3;
	public static final int[] Q3;
	public static final int[] T3;
	public static final int[] W3;
	public static final int[] Z3;
	public static final int[] d4;
	public static final int[] e4;
	public static final int[] f4;
	public static final int[] g4;
	public static final int[] h4;
	public static final int[] i4;
	public static final int[] j4;
	public static final int[] k4;
	public static final int[] l4;
	public static final int[] m4;
	public static final int[] n4;
	public static final int[] o4;
	public static final int[] p4;
	public static final int[] q4;
	public static final int[] r4;
	public static final int[] s4;
	public static final int[] t4;
	public static final int[] v4;
	public static final int[] w4;
	public static final int[] x4;
	public static final int[] y4;
	public static final int[] z4;
	public static final int[] B4;
	public static final int[] C4;
	public static final int[] N4;
	public static final int[] O4;
	public static final int[] P4;
	public static final int[] Q4;
	public static final int[] Z4;
	public static final int[] a5;
	public static final int[] b5;
	public static final int[] c5;
	public static final int[] d5;
	public static final int[] e5;
	public static final int[] f5;
	public static final int[] g5;
	public static final int[] h5;
	public static final int[] H5;
	public static final int[] V5;
	public static final int[] X5;
	public static final int[] g7;
	public static final int[] k7;
	public static final int[] l7;
	public static final int[] m7;
	public static final int[] n7;
	public static final int[] o7;
	public static final int[] p7;
	public static final int[] q7;
	public static final int[] r7;
	public static final int[] s7;

	static {
		// The static initializer runs once, during class initialization, and the JVM completes it
		// before any thread can observe these fields. Readers therefore always see fully filled
		// arrays. Each final field must be assigned exactly once here, or compilation fails. a
		// holds 29 values, listed in ascending order.
		a = new int[] { 2130968646, 2130968653, 2130968654, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823,
				2130968824, 2130968860, 2130968878, 2130968879, 2130968912, 2130969024, 2130969031, 2130969037,
				2130969038, 2130969041, 2130969060, 2130969081, 2130969197, 2130969305, 2130969351, 2130969360,
				2130969361, 2130969467, 2130969470, 2130969574, 2130969584 };
		// b and c each hold a single value, so 0 is their only valid index. Every other value
		// among the constants above throws when used on either array.
		b = new int[] { 16842931 };
		c = new int[] { 16843071 };
		// d has length 0: a loop over it runs zero times, and any index, even 0, throws
		// ArrayIndexOutOfBoundsException.
		d = new int[0];
		// e shares five values with a, but at different positions. 2130969024 is at index 3 here
		// and at index 13 in a, which is why an index means something only together with its own
		// array.
		e = new int[] { 2130968646, 2130968653, 2130968781, 2130969024, 2130969470, 2130969584 };
		f = new int[] { 2130968932, 2130969066 };
		g = new int[] { 16842994, 2130968704, 2130968707, 2130969186, 2130969187, 2130969302, 2130969419, 2130969422 };
		// h lists the same six values, in the same order, as b5 below. They are still two distinct
		// objects: == between them is false, Arrays.equals is true, and a write to one does not
		// show in the other.
		h = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
		// 16843161 sits at index 1 in i, at index 0 in j, and is the only value in c5.
		i = new int[] { 16842960, 16843161 };
		j = new int[] { 16843161, 16843849, 16843850, 16843851 };
		// k puts its four values near 16.8 million ahead of its larger values, consistent with
		// ascending order. 2130968912 at index 3 also appears in a, K, L, c2, U1, U2, m4 and Q4.
		k = new int[] { 16842964, 16843919, 16844096, 2130968912, 2130968934, 2130969176, 2130969177, 2130969460 };
		t = new int[] { 2130969454, 2130969455, 2130969457, 2130969458 };
		u = new int[] { 2130969173, 2130969174 };
		x = new int[] { 16843033, 2130969444, 2130969572, 2130969573 };
		y = new int[] { 16843074, 2130969569, 2130969570, 2130969571 };
		z = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
		// A has 21 entries. Its first value, 16842804, also opens z, n0, Z3, g7 and l7, so index 0
		// reads the same number from all six arrays.
		A = new int[] { 16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968888, 2130968889,
				2130968890, 2130968891, 2130968893, 2130968894, 2130968895, 2130968896, 2130968978, 2130969002,
				2130969011, 2130969103, 2130969179, 2130969510, 2130969546 };
		// B holds 127 values, mostly consecutive but not entirely. 2130968591 is skipped between
		// 2130968590 and 2130968592, and that value appears in e4 instead, so B cannot be rebuilt
		// as a simple numeric range.
		B = new int[] { 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
				2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
				2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
				2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
				2130968609, 2130968610, 2130968615, 2130968620, 2130968621, 2130968622, 2130968623, 2130968639,
				2130968680, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968711, 2130968712,
				2130968734, 2130968741, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792,
				2130968793, 2130968800, 2130968801, 2130968808, 2130968832, 2130968875, 2130968876, 2130968877,
				2130968880, 2130968882, 2130968898, 2130968899, 2130968901, 2130968902, 2130968903, 2130969037,
				2130969055, 2130969182, 2130969183, 2130969184, 2130969185, 2130969188, 2130969189, 2130969190,
				2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969327, 2130969328,
				2130969329, 2130969350, 2130969352, 2130969369, 2130969371, 2130969372, 2130969373, 2130969396,
				2130969399, 2130969400, 2130969401, 2130969432, 2130969433, 2130969477, 2130969521, 2130969523,
				2130969524, 2130969525, 2130969527, 2130969528, 2130969529, 2130969530, 2130969539, 2130969540,
				2130969589, 2130969590, 2130969591, 2130969592, 2130969622, 2130969636, 2130969637, 2130969638,
				2130969639, 2130969640, 2130969641, 2130969642, 2130969643, 2130969644, 2130969645 };
		// C holds 7 values, so valid indices run from 0 to 6.
		C = new int[] { 2130968647, 2130968657, 2130968659, 2130969039, 2130969224, 2130969309, 2130969621 };
		// K and L both begin with 2130968655 and 2130968912. Index 0 or 1 therefore reads the same
		// value from either array, but index 2 already differs: 2130968944 in K, 2130969073 in L.
		K = new int[] { 2130968655, 2130968912, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130969032,
				2130969321, 2130969323, 2130969324 };
		L = new int[] { 2130968655, 2130968912, 2130969073, 2130969076, 2130969078, 2130969079, 2130969082, 2130969094,
				2130969095, 2130969096, 2130969102, 2130969231 };
		// Y has 13 entries and ends with 2130969407 and 2130969410, the same pair that makes up
		// all of T3.
		Y = new int[] { 16843840, 2130968655, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968672,
				2130968673, 2130968674, 2130969016, 2130969407, 2130969410 };
		l0 = new int[] { 2130968624 };
		// m0 opens with 16843071, which is also the only value in c, followed by 16843072.
		m0 = new int[] { 16843071, 16843072, 2130968715, 2130968716, 2130968717, 2130968719, 2130968720, 2130968721,
				2130968825, 2130968826, 2130968827, 2130968828, 2130968829 };
		// n0 has 42 entries: seven values near 16.8 million first, then the larger values in
		// ascending order.
		n0 = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968737, 2130968738,
				2130968739, 2130968740, 2130968742, 2130968743, 2130968744, 2130968746, 2130968747, 2130968748,
				2130968749, 2130968750, 2130968751, 2130968752, 2130968757, 2130968758, 2130968759, 2130968761,
				2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968923,
				2130969030, 2130969042, 2130969047, 2130969384, 2130969407, 2130969410, 2130969416, 2130969541,
				2130969551 };
		// c1 contains 2130969404 and 2130969424, which are also the last two values of o3, where
		// they sit at indices 1 and 2.
		c1 = new int[] { 2130968736, 2130968753, 2130968754, 2130968755, 2130969404, 2130969423, 2130969424 };
		k1 = new int[] { 2130969619 };
		// m1's first value, 2130969218, is the only value in t4.
		m1 = new int[] { 2130969218, 2130969405 };
		// p1 has 17 entries. 2130969574 at index 14 also appears in a and k7, at different
		// positions.
		p1 = new int[] { 2130968784, 2130968785, 2130968830, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939,
				2130968940, 2130968941, 2130969227, 2130969391, 2130969393, 2130969461, 2130969574, 2130969575,
				2130969588 };
		H1 = new int[] { 2130969111, 2130969112 };
		// K1 starts with 16843173, which also opens E2.
		K1 = new int[] { 16843173, 16843551, 16844359, 2130968625, 2130969099 };
		// L1's value 2130968713 is also the first value of both N3 and Q3.
		L1 = new int[] { 16843015, 2130968702, 2130968713, 2130968714 };
		// M1 holds 124 values. It shares its first thirteen values with P1, but P1 then inserts
		// 16843189 and 16843190. As a result, M1[13] is 16843551 while P1[13] is 16843189.
		M1 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
				16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968630,
				2130968661, 2130968662, 2130968663, 2130968733, 2130968814, 2130968815, 2130968887, 2130968982,
				2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990,
				2130968991, 2130968992, 2130968993, 2130968994, 2130968996, 2130968997, 2130968998, 2130968999,
				2130969000, 2130969020, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
				2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126,
				2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134,
				2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
				2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150,
				2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
				2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
				2130969168, 2130969171, 2130969175, 2130969296, 2130969297, 2130969335, 2130969342, 2130969348,
				2130969363, 2130969364, 2130969365, 2130969605, 2130969607, 2130969609, 2130969627 };
		// N1 begins like M1 with 16842948 but inserts 16842965 through 16842969 next. Even index 1
		// differs: 16842960 in M1, 16842965 in N1.
		N1 = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
				16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
				16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968661, 2130968662, 2130968663,
				2130968733, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968811, 2130968814,
				2130968815, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988,
				2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968996, 2130968997,
				2130968998, 2130968999, 2130969000, 2130969020, 2130969105, 2130969113, 2130969114, 2130969115,
				2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123,
				2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
				2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139,
				2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147,
				2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
				2130969156, 2130969157, 2130969158, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
				2130969165, 2130969166, 2130969167, 2130969168, 2130969171, 2130969172, 2130969175 };
		// O1 holds two values, so only indices 0 and 1 are valid.
		O1 = new int[] { 2130968817, 2130969347 };
		// P1 overlaps heavily with M1 and M2 but is a separate array with its own positions; an
		// index taken for one of them cannot be assumed to hold for the others.
		P1 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
				16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
				16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
				2130968629, 2130968630, 2130968661, 2130968662, 2130968663, 2130968733, 2130968810, 2130968814,
				2130968815, 2130968874, 2130968887, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986,
				2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994,
				2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969020, 2130969113, 2130969114,
				2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122,
				2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130,
				2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139,
				2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147,
				2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969155, 2130969156,
				2130969157, 2130969158, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165,
				2130969166, 2130969167, 2130969168, 2130969171, 2130969175, 2130969296, 2130969297, 2130969335,
				2130969342, 2130969348, 2130969365, 2130969607, 2130969609 };
		Q1 = new int[] { 2130969098, 2130969459 };
		// R1 starts with 16842931, which is b's only value and also O2's first.
		R1 = new int[] { 16842931, 2130969108, 2130969109, 2130969110, 2130969159, 2130969169, 2130969170 };
		S1 = new int[] { 2130968637, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968861,
				2130968862, 2130968863, 2130969271 };
		T1 = new int[] { 2130968635, 2130968636, 2130968660, 2130968786, 2130968892, 2130969015, 2130969431, 2130969559 };
		// U1 holds 5 values, including 2130968912, which is shared with eight other arrays here.
		U1 = new int[] { 2130968912, 2130968942, 2130969030, 2130969416, 2130969421 };
		// Z1 begins with 2130968664, which is the only value in s2.
		Z1 = new int[] { 2130968664, 2130968665 };
		// c2 has 37 entries, beginning with 16842766, a value that also starts d4 and X5 and
		// appears second in e4.
		c2 = new int[] { 16842766, 2130968655, 2130968656, 2130968679, 2130968912, 2130968923, 2130968949, 2130968950,
				2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958,
				2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966,
				2130968967, 2130968968, 2130968969, 2130968970, 2130969030, 2130969040, 2130969226, 2130969357,
				2130969384, 2130969407, 2130969410, 2130969416, 2130969617 };
		s2 = new int[] { 2130968664 };
		u2 = new int[] { 2130969090, 2130969180 };
		// x2 is the seven consecutive values 2130969003 through 2130969009.
		x2 = new int[] { 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009 };
		y2 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969001, 2130969010, 2130969011, 2130969012,
				2130969614 };
		// z2 holds three values; indices 0 to 2 are valid.
		z2 = new int[] { 16843017, 16843264, 2130969013 };
		D2 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
				16844049, 16844050, 16844051 };
		E2 = new int[] { 16843173, 16844052 };
		// F2 has 14 entries, ending with 2130969629.
		F2 = new int[] { 2130968627, 2130968675, 2130968696, 2130968831, 2130968851, 2130969056, 2130969057, 2130969058,
				2130969059, 2130969319, 2130969386, 2130969387, 2130969388, 2130969629 };
		// G2 is identical to the last three values of K, but because it is a separate array those
		// values sit at indices 0 to 2 here instead of 8 to 10.
		G2 = new int[] { 2130969321, 2130969323, 2130969324 };
		// H2 has 19 entries.
		H2 = new int[] { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
				16843560, 16843770, 16843840, 2130968853, 2130969014, 2130969296, 2130969298, 2130969605, 2130969607,
				2130969609 };
		// I2 and K2 both have 21 entries and agree on their first 16 values. At index 16, I2 has
		// 2130969631 while K2 has 2130969630, and the remaining values stay shifted by one in the
		// same way.
		I2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968853, 2130969014, 2130969296, 2130969298, 2130969607, 2130969609, 2130969631,
				2130969632, 2130969633, 2130969634, 2130969635 };
		J2 = new int[] { 2130968853, 2130968887, 2130969014, 2130969097, 2130969298, 2130969335, 2130969337, 2130969338,
				2130969339, 2130969340, 2130969425, 2130969607 };
		K2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
				16843840, 2130968853, 2130969014, 2130969296, 2130969298, 2130969607, 2130969609, 2130969630,
				2130969631, 2130969632, 2130969633, 2130969634 };
		// L2 holds 13 values, starting with 2130969014, which also appears in H2, I2, J2 and K2.
		L2 = new int[] { 2130969014, 2130969298, 2130969299, 2130969300, 2130969311, 2130969313, 2130969314, 2130969611,
				2130969612, 2130969613, 2130969624, 2130969625, 2130969626 };
		// M2 repeats long runs of values from M1, N1 and P1 but ends with four values of its own,
		// from 2130969225 to 2130969277.
		M2 = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
				2130968661, 2130968662, 2130968663, 2130968733, 2130968814, 2130968815, 2130969020, 2130969113,
				2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
				2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129,
				2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
				2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145,
				2130969146, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154,
				2130969155, 2130969156, 2130969157, 2130969158, 2130969160, 2130969161, 2130969162, 2130969163,
				2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969171, 2130969175, 2130969225,
				2130969229, 2130969273, 2130969277 };
		N2 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968879, 2130968881, 2130969230,
				2130969414 };
		// O2 holds four values and shares its first, 16842931, with b and R1.
		O2 = new int[] { 16842931, 16842996, 16842997, 16843137 };
		P2 = new int[] { 16843436, 16843437 };
		// Q2 is the four consecutive values 2130968648 to 2130968651.
		Q2 = new int[] { 2130968648, 2130968649, 2130968650, 2130968651 };
		// R2 is the five consecutive values 2130969199 to 2130969203.
		R2 = new int[] { 2130969199, 2130969200, 2130969201, 2130969202, 2130969203 };
		// S2's only value, 16843296, also appears in B4.
		S2 = new int[] { 16843296 };
		// U2 has 21 entries and contains all three values of q7, as well as 2130968839, the value
		// C4 skips.
		U2 = new int[] { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656, 2130968839,
				2130968912, 2130969041, 2130969043, 2130969044, 2130969046, 2130969048, 2130969049, 2130969384,
				2130969407, 2130969410, 2130969463, 2130969464 };
		o3 = new int[] { 2130968735, 2130969404, 2130969424 };
		s3 = new int[] { 16843277, 2130968865, 2130968866, 2130968867, 2130968868, 2130969370, 2130969646, 2130969647,
				2130969648 };
		B3 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130969074, 2130969083, 2130969084, 2130969091,
				2130969092, 2130969096 };
		M3 = new int[] { 16843237, 2130968718, 2130968737, 2130968739, 2130969384, 2130969407, 2130969410, 2130969456,
				2130969463, 2130969464 };
		// N3 and Q3 hold the same two values in the same order but are distinct objects, so the
		// same object-identity rules stated for h and b5 apply.
		N3 = new int[] { 2130968713, 2130969618 };
		Q3 = new int[] { 2130968713, 2130969618 };
		// T3's two values, 2130969407 and 2130969410, also appear in Y, n0, c2, U2, M3, N4 and X5.
		T3 = new int[] { 2130969407, 2130969410 };
		W3 = new int[] { 16844159, 2130969179 };
		// Z3 is W3 with 16842804 placed in front, so each W3 value sits one index later in Z3.
		Z3 = new int[] { 16842804, 16844159, 2130969179 };
		d4 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
		// e4 has 23 entries and is where 2130968591, absent from B, appears.
		e4 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
				16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968626, 2130968818,
				2130969048, 2130969049, 2130969310, 2130969413, 2130969594 };
		f4 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969356, 2130969465 };
		// g4 is the six consecutive values 2130969278 to 2130969283.
		g4 = new int[] { 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283 };
		h4 = new int[] { 2130968629, 2130968630, 2130968887, 2130969295, 2130969297, 2130969335, 2130969363, 2130969364,
				2130969365, 2130969607 };
		i4 = new int[] { 2130969312, 2130969315 };
		j4 = new int[] { 2130968633, 2130968852, 2130969105, 2130969285, 2130969296, 2130969417 };
		k4 = new int[] { 2130968869, 2130969106 };
		// l4 is the three consecutive values 2130969506 to 2130969508.
		l4 = new int[] { 2130969506, 2130969507, 2130969508 };
		// m4 holds 21 values, so valid indices run from 0 to 20.
		m4 = new int[] { 16842964, 16842973, 16843039, 2130968912, 2130969023, 2130969073, 2130969075, 2130969077,
				2130969078, 2130969079, 2130969080, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087,
				2130969088, 2130969089, 2130969093, 2130969096, 2130969231 };
		n4 = new int[] { 2130968773, 2130969505 };
		// o4 has 19 entries, ending with the three consecutive values 2130969595 to 2130969597.
		o4 = new int[] { 2130968638, 2130968883, 2130968885, 2130968886, 2130969178, 2130969221, 2130969228, 2130969301,
				2130969307, 2130969317, 2130969385, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443,
				2130969595, 2130969596, 2130969597 };
		p4 = new int[] { 16843126, 16843465, 2130969318 };
		q4 = new int[] { 2130969453 };
		r4 = new int[] { 16843065, 2130968764, 2130968765, 2130969019, 2130969061, 2130969062, 2130969063, 2130969064,
				2130969065, 2130969068, 2130969181, 2130969274, 2130969599 };
		s4 = new int[] { 16842972, 16843551, 2130969147, 2130969296, 2130969627 };
		t4 = new int[] { 2130969218 };
		v4 = new int[] { 2130969275, 2130969620 };
		w4 = new int[] { 2130969320, 2130969326 };
		// x4 holds 12 values, led by 16842948, which also starts M1, N1, P1 and M2.
		x4 = new int[] { 16842948, 16842987, 16842993, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975,
				2130969107, 2130969383, 2130969430, 2130969445 };
		y4 = new int[] { 2130969067 };
		z4 = new int[] { 2130968671 };
		B4 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968774, 2130968809, 2130968870, 2130969018,
				2130969050, 2130969104, 2130969366, 2130969367, 2130969394, 2130969395, 2130969466, 2130969474,
				2130969628 };
		// C4 covers 2130968834 to 2130968844 but leaves out 2130968839, so it has 10 entries
		// rather than 11.
		C4 = new int[] { 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968840, 2130968841, 2130968842,
				2130968843, 2130968844 };
		// N4 is T3's two values followed by 2130969463 and 2130969464.
		N4 = new int[] { 2130969407, 2130969410, 2130969463, 2130969464 };
		// O4 has 18 entries.
		O4 = new int[] { 16842788, 16843078, 16843486, 16843487, 2130969021, 2130969022, 2130969100, 2130969101,
				2130969560, 2130969561, 2130969562, 2130969566, 2130969567, 2130969568, 2130969599, 2130969600,
				2130969601, 2130969602 };
		P4 = new int[] { 2130969427, 2130969428, 2130969429 };
		Q4 = new int[] { 16843039, 2130968612, 2130968631, 2130968652, 2130968655, 2130968656, 2130968912, 2130969222 };
		Z4 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969351 };
		a5 = new int[] { 16842960, 2130968816 };
		// b5 equals h element for element, yet is a separate array.
		b5 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
		c5 = new int[] { 16843161 };
		d5 = new int[] { 2130968871 };
		e5 = new int[] { 16843044, 16843045, 16843074, 2130969418, 2130969438, 2130969475, 2130969476, 2130969478,
				2130969563, 2130969564, 2130969565, 2130969598, 2130969603, 2130969604 };
		// f5's only value, 2130969618, is also the second value of N3 and Q3.
		f5 = new int[] { 2130969618 };
		g5 = new int[] { 16842754, 16842994, 16843087 };
		// h5 runs from 2130969479 to 2130969504 but skips 2130969501, which gives 25 entries with
		// indices 0 to 24.
		h5 = new int[] { 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486,
				2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494,
				2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969502, 2130969503,
				2130969504 };
		// H5 has 16 entries and ends with the same four values that close A: 2130969002,
		// 2130969011, 2130969510 and 2130969546.
		H5 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
				16843108, 16843692, 16844165, 2130969002, 2130969011, 2130969510, 2130969546 };
		V5 = new int[] { 2130969544 };
		// X5 holds 62 values, so its valid indices are 0 to 61. That span covers every int
		// constant above, the highest of which is 61.
		X5 = new int[] { 16842766, 16842906, 16843088, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689,
				2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968845, 2130968846,
				2130968847, 2130968848, 2130968849, 2130968850, 2130968915, 2130968916, 2130968917, 2130968918,
				2130968919, 2130968920, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929,
				2130968930, 2130969025, 2130969026, 2130969027, 2130969028, 2130969033, 2130969034, 2130969035,
				2130969036, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969344, 2130969345,
				2130969346, 2130969353, 2130969354, 2130969355, 2130969407, 2130969410, 2130969447, 2130969448,
				2130969449, 2130969450, 2130969451, 2130969471, 2130969472, 2130969473 };
		g7 = new int[] { 16842804, 2130968921, 2130968922 };
		// k7 has 30 entries, including the six consecutive values 2130968819 to 2130968824, which
		// a also contains at indices 3 to 8.
		k7 = new int[] { 16842927, 16843072, 2130968703, 2130968782, 2130968783, 2130968819, 2130968820, 2130968821,
				2130968822, 2130968823, 2130968824, 2130969197, 2130969198, 2130969223, 2130969231, 2130969303,
				2130969304, 2130969351, 2130969467, 2130969468, 2130969469, 2130969574, 2130969576, 2130969577,
				2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583 };
		// l7 holds seven values and starts with 16842804, like A and z.
		l7 = new int[] { 16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655 };
		m7 = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
				16843770, 16843840, 2130969605 };
		// n7 has 11 entries, ending with 2130969606 and 2130969608.
		n7 = new int[] { 16842960, 2130968645, 2130968812, 2130968813, 2130968900, 2130969106, 2130969294, 2130969335,
				2130969446, 2130969606, 2130969608 };
		o7 = new int[] { 2130968816, 2130969379, 2130969380, 2130969381, 2130969382 };
		p7 = new int[] { 16842752, 16842970, 2130969322, 2130969325, 2130969557 };
		// All three values of q7 also appear in U2, at different positions.
		q7 = new int[] { 16842964, 2130968655, 2130968656 };
		r7 = new int[] { 16842948 };
		// s7 is the last array assigned. After this line, every array field declared above holds
		// its final reference. Literals such as 2130969648 in s3 stay below Integer.MAX_VALUE
		// (2147483647), so each one fits in an int element.
		s7 = new int[] { 16842960, 16842994, 16842995 };
	}

}
