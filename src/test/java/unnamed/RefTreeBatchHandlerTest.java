/*
 * Tests the RefTree-backed batch ref update that RequestContext hands out, over a bare repository
 * in a temporary folder. Each test builds ReceiveCommands and runs them through batch. It then
 * checks each command's result, the refs read back through the context, and the commit named by
 * the transaction ref. The tests cover create and fast-forward, non-fast-forward rejection with
 * and without atomic mode, a reserved ref name, and a no-op update.
 */
package unnamed;

import static org.eclipse.jgit.transport.ReceiveCommand.Result.OK;
import static org.eclipse.jgit.transport.ReceiveCommand.Result.REJECTED_NONFASTFORWARD;
import static org.eclipse.jgit.transport.ReceiveCommand.Result.REJECTED_OTHER_REASON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.BatchRefUpdate;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.TreeFormatter;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.ReceiveCommand;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefTreeBatchHandlerTest {
	private static final String MASTER = "refs/heads/master";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileRepository repo;

	private RequestContext refs;

	private ObjectId first;

	private ObjectId second;

	@Before
	public void setUp() throws IOException {
		repo = new FileRepository(new File(folder.getRoot(), "repo.git"));
		repo.create(true);
		refs = new RequestContext(repo, repo.getRefDatabase());
		first = commit("first");
		// second has first as its parent, so first to second is a fast-forward and second to first
		// is not.
		second = commit("second", first);
	}

	private ObjectId commit(String message, ObjectId... parents) throws IOException {
		try (ObjectInserter inserter = repo.newObjectInserter()) {
			CommitBuilder commit = new CommitBuilder();
			commit.setTreeId(inserter.insert(new TreeFormatter()));
			commit.setParentIds(parents);
			PersonIdent ident = new PersonIdent("tester", "tester@localhost");
			commit.setAuthor(ident);
			commit.setCommitter(ident);
			commit.setMessage(message);
			ObjectId id = inserter.insert(commit);
			// Flushing makes the commit readable before any batch walks it.
			inserter.flush();
			return id;
		}
	}

	private BatchRefUpdate batch(boolean atomic, ReceiveCommand... commands) throws IOException {
		// execute reports outcomes on the commands themselves, so callers check their results
		// after this returns.
		BatchRefUpdate update = refs.newBatchUpdate().setAtomic(atomic).addCommand(commands);
		try (RevWalk walk = new RevWalk(repo)) {
			update.execute(walk, NullProgressMonitor.INSTANCE);
		}
		return update;
	}

	private ObjectId committed() throws IOException {
		// Id of the commit the transaction ref points at; tests use it to see whether a batch
		// wrote a new commit.
		return repo.exactRef(refs.getTxnCommitted()).getObjectId();
	}

	@Test
	public void appliesBatchAndReadsRefsBack() throws IOException {
		ReceiveCommand create = new ReceiveCommand(ObjectId.zeroId(), first, MASTER);
		batch(false, create);
		assertEquals(OK, create.getResult());
		assertEquals(first, refs.exactRef(MASTER).getObjectId());

		ReceiveCommand update = new ReceiveCommand(first, second, MASTER);
		batch(false, update);
		assertEquals(OK, update.getResult());
		assertEquals(second, refs.exactRef(MASTER).getObjectId());
		try (RevWalk walk = new RevWalk(repo)) {
			// After two batches that both changed master, the latest transaction commit has a
			// single parent.
			assertEquals(1, walk.parseCommit(committed()).getParentCount());
		}

		// The cast holds because the context's batch updates are RefTreeBatchHandler instances;
		// loadCurrentTree is called first so findRef reads from the loaded tree.
		RefTreeBatchHandler handler = (RefTreeBatchHandler) refs.newBatchUpdate();
		try (RevWalk walk = new RevWalk(repo)) {
			handler.loadCurrentTree(walk);
			assertEquals(second, handler.findRef(walk.getObjectReader(), MASTER).getObjectId());
		}
	}

	@Test
	public void rejectsNonFastForwardAndAbortsAtomicBatch() throws IOException {
		batch(false, new ReceiveCommand(ObjectId.zeroId(), second, MASTER));

		ReceiveCommand back = new ReceiveCommand(second, first, MASTER);
		ReceiveCommand other = new ReceiveCommand(ObjectId.zeroId(), first, "refs/heads/other");
		// Non-atomic: the rejected rewind does not stop other from being created.
		batch(false, back, other);
		assertEquals(REJECTED_NONFASTFORWARD, back.getResult());
		assertEquals(OK, other.getResult());

		back = new ReceiveCommand(second, first, MASTER);
		ReceiveCommand topic = new ReceiveCommand(ObjectId.zeroId(), first, "refs/heads/topic");
		// Atomic: one rejection fails the whole batch, so topic is rejected too and nothing
		// changes.
		batch(true, back, topic);
		assertEquals(REJECTED_NONFASTFORWARD, back.getResult());
		assertEquals(REJECTED_OTHER_REASON, topic.getResult());
		assertNull(refs.exactRef("refs/heads/topic"));
		assertEquals(second, refs.exactRef(MASTER).getObjectId());
	}

	@Test
	public void rejectsReservedName() throws IOException {
		ReceiveCommand reserved = new ReceiveCommand(ObjectId.zeroId(), first, "refs/txn/pending");
		ReceiveCommand create = new ReceiveCommand(ObjectId.zeroId(), first, MASTER);
		// Even without atomic mode the reserved name fails the batch, so the valid create is
		// rejected as well and master is never written.
		batch(false, create, reserved);
		assertEquals(REJECTED_OTHER_REASON, reserved.getResult());
		assertTrue(reserved.getMessage().contains("refs/txn/pending"));
		assertEquals(REJECTED_OTHER_REASON, create.getResult());
		assertNull(refs.exactRef(MASTER));
	}

	@Test
	public void batchThatChangesNothingWritesNoCommit() throws IOException {
		batch(false, new ReceiveCommand(ObjectId.zeroId(), first, MASTER));
		ObjectId before = committed();

		// Old and new ids are equal, so the command succeeds without changing anything.
		ReceiveCommand same = new ReceiveCommand(first, first, MASTER);
		batch(false, same);
		assertEquals(OK, same.getResult());
		// No new transaction commit is written for a batch with no effect.
		assertEquals(before, committed());
	}
}
