package unnamed;

import org.eclipse.jgit.internal.storage.reftree.RefTreeDatabase;
import org.eclipse.jgit.lib.BatchRefUpdate;
import org.eclipse.jgit.lib.RefDatabase;
import org.eclipse.jgit.lib.Repository;

/**
 * A {@link RefTreeDatabase} whose batch updates run through
 * {@link RefTreeBatchHandler}.
 */
public class RequestContext extends RefTreeDatabase {

	private final Repository repository;

	public RequestContext(Repository repository, RefDatabase bootstrap) {
		super(repository, bootstrap);
		this.repository = repository;
	}

	/**
	 * @return the repository that the batch writes its objects to
	 */
	public Repository getRepository() {
		return this.repository;
	}

	/**
	 * @param name
	 *            a ref name
	 * @return {@code true} if the bootstrap keeps that name for itself: the
	 *         transaction namespace or the committed ref
	 */
	public boolean isReservedName(String name) {
		// A null namespace reserves only the committed name. A null name throws on equals.
		String namespace = getTxnNamespace();
		return name.equals(getTxnCommitted())
				|| (namespace != null && name.startsWith(namespace));
	}

	@Override
	public BatchRefUpdate newBatchUpdate() {
		// Each call makes a new RefTreeBatchHandler over this database.
		return new RefTreeBatchHandler(this);
	}
}
