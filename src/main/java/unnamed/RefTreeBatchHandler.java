package unnamed;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.annotations.Nullable;
import org.eclipse.jgit.internal.JGitText;
import org.eclipse.jgit.internal.storage.reftree.Command;
import org.eclipse.jgit.internal.storage.reftree.RefTree;
import org.eclipse.jgit.lib.BatchRefUpdate;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.ReceiveCommand;

/**
 * Applies a batch of {@link ReceiveCommand}s to a {@link RefTree} and
 * records the resulting tree as a new commit.
 */
public class RefTreeBatchHandler extends BatchRefUpdate {

	private ObjectId oldTreeId;

	private ObjectId newCommitId;

	private PersonIdent committer;

	private Ref currentRef;

	private RefTree refTree;

	private ObjectId oldCommitId;

	private final RequestContext context;

	public RefTreeBatchHandler(RequestContext context) {
		super(context);
		this.context = context;
	}

	/**
	 * Applies a set of commands on the {@link RefTree}.
	 *
	 * @param results
	 *            to apply
	 * @return {@code false} if the {@link RefTree} did not accept the commands
	 * @throws IOException
	 */
	private boolean writeBatchCommit(List<Command> results)
			throws IOException {
		if (!this.refTree.apply(results)) {
			return false;
		}
		Repository repository = this.context.getRepository();
		try (ObjectInserter inserter = repository.newObjectInserter()) {
			CommitBuilder commitBuilder = new CommitBuilder();
			ObjectId currentTreeId = this.refTree.writeTree(inserter);
			commitBuilder.setTreeId(currentTreeId);
			if (this.oldTreeId.equals(commitBuilder.getTreeId())) {
				// No changes. Don't create an empty commit.
				for (Command result : results) {
					result.setResult(ReceiveCommand.Result.OK);
				}
				return true;
			}
			if (!this.oldCommitId.equals(ObjectId.zeroId())) {
				commitBuilder.setParentId(this.oldCommitId);
			}

			this.committer = this.getRefLogIdent();
			if (this.committer == null) {
				this.committer = new PersonIdent(repository);
			}

			commitBuilder.setAuthor(this.committer);
			commitBuilder.setCommitter(this.committer);
			commitBuilder.setMessage(getRefLogMessage());
			this.newCommitId = inserter.insert(commitBuilder);
			inserter.flush();
			return true;
		}
	}

	/**
	 * Moves the tree's ref from the old to the new commit and copies the
	 * outcome of that update to every command.
	 *
	 * @param walk
	 *            for the push
	 * @param results
	 *            the individual result statuses to update
	 * @throws IOException
	 */
	private void reportCommandResults(RevWalk walk, List<Command> results)
			throws IOException {
		ReceiveCommand refTreeCommand = new ReceiveCommand(this.oldCommitId, this.newCommitId, this.context.getTxnCommitted());
		executeRefUpdate(walk, refTreeCommand);

		if (refTreeCommand.getResult() == ReceiveCommand.Result.OK) {
			for (Command result : results) {
				result.setResult(ReceiveCommand.Result.OK);
			}
			return;
		}

		Command.abort(results,
				refTreeCommand.getResult().name());
	}

	/**
	 * Runs a single ref update in a separate processor, carrying over this
	 * batch's settings.
	 *
	 * @param refTreeCommand
	 *            {@link ReceiveCommand} for the tree's ref
	 * @throws IOException
	 */
	private void executeRefUpdate(RevWalk walk, ReceiveCommand refTreeCommand) throws IOException {
		BatchRefUpdate processor = this.context.getBootstrap().newBatchUpdate();
		processor.setAllowNonFastForwards(true);
		processor.setPushCertificate(getPushCertificate());

		if (isRefLogDisabled()) {
			processor.disableRefLog();
		} else {
			processor.setRefLogIdent(this.committer);
			processor.setRefLogMessage(getRefLogMessage(), false);
		}
		processor.addCommand(refTreeCommand);
		processor.execute(walk, NullProgressMonitor.INSTANCE);
	}

	@Override
	public void execute(RevWalk walk, ProgressMonitor monitor) throws IOException {
		List<Command> results = new ArrayList<>(
				this.getCommands().size());
		for (ReceiveCommand command : this.getCommands()) {
			if (!this.isAllowNonFastForwards()) {
				if (command.getType() == ReceiveCommand.Type.UPDATE) {
					command.updateType(walk);
				}
				if (command
						.getType() == ReceiveCommand.Type.UPDATE_NONFASTFORWARD) {
					command.setResult(ReceiveCommand.Result.REJECTED_NONFASTFORWARD);
					if (this.isAtomic()) {
						ReceiveCommand.abort(this.getCommands());
						return;
					}
					continue;
				}
			}
			results.add(new Command(walk, command));
		}
		this.loadCurrentTree(walk);
		processBatch(walk, results);
	}

	@Nullable
	public Ref findRef(ObjectReader reader, String refName) throws IOException {
		return this.refTree.exactRef(reader, refName);
	}

	/**
	 * Takes a {@link List} of {@link ReceiveCommand}s and tries to update the
	 * {@link RefTree}.
	 *
	 * @param walk
	 *            for the push
	 * @param results
	 *            the individual result statuses that should be written to the
	 *            RefTree
	 * @throws IOException
	 */
	public void processBatch(RevWalk walk, List<Command> results)
			throws IOException {
		for (Command result : results) {
			if (result.getResult() != ReceiveCommand.Result.NOT_ATTEMPTED) {
				// Stop if any command already has a result.
				Command.abort(results, null);
				return;
			}
			if (this.context.isReservedName(result.getRefName())) {
				result.setResult(ReceiveCommand.Result.REJECTED_OTHER_REASON,
						MessageFormat.format(JGitText.get().invalidRefName,
								result.getRefName()));
				Command.abort(results, null);
				return;
			}
		}

		// Write the new commit
		if (this.writeBatchCommit(results) && this.newCommitId != null) {
			this.reportCommandResults(walk, results);
		}
	}

	/**
	 * Reads the current tree commit, or starts from an empty tree if there is
	 * none.
	 */
	public void loadCurrentTree(RevWalk walk) throws IOException {
		this.currentRef = this.context.getBootstrap().findRef(this.context.getTxnCommitted());
		if (this.currentRef == null || this.currentRef.getObjectId() == null) {
			this.oldCommitId = ObjectId.zeroId();
			try (ObjectInserter.Formatter idCalculator = new ObjectInserter.Formatter()) {
				this.oldTreeId = idCalculator.idFor(Constants.OBJ_TREE,
						new byte[0]);
			}
			this.refTree = RefTree.newEmptyTree();
		} else {
			RevCommit commit = walk
					.parseCommit(this.currentRef.getObjectId());
			this.oldCommitId = commit;
			this.oldTreeId = commit.getTree();
			this.refTree = RefTree.read(walk.getObjectReader(),
					commit.getTree());
		}
	}
}
