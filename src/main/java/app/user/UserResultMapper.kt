package app.user

object UserResultMapper : (UserClient.Result) -> UserRepository.UserResult {
    override fun invoke(clientResult: UserClient.Result): UserRepository.UserResult =
        when (clientResult) {
            is UserClient.Result.Success -> {
                // Success(null), from a missing document, maps to Failure, so callers can't tell it
                // from a failed read.
                when (val user = clientResult.user) {
                    null -> UserRepository.UserResult.Failure
                    else -> UserRepository.UserResult.Success(user)
                }
            }

            UserClient.Result.Failure -> UserRepository.UserResult.Failure
        }
}
