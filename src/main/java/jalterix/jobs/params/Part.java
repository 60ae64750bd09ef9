/*
 * Plain package-private holder for a partition name and size.
 */
package jalterix.jobs.params;

class Part{
	String partName;
	long partSize;
}
